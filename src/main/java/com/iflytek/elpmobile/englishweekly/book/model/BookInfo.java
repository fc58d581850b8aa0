/*
 * Serializable holder for one textbook as listed by the server, plus its local download state.
 * Every field except state is text, each setter stores the value with no checks, and any field
 * stays null until its setter runs, so callers must handle null for data the server left out.
 */
package com.iflytek.elpmobile.englishweekly.book.model;

import com.iflytek.elpmobile.englishweekly.engine.manager.download.BookZipDownLoadManager.DownState;

import java.io.Serializable;

/**
 * 课本信息
 */
public class BookInfo implements Serializable {
	/**
	 * Fixed so serialized BookInfo objects still read back after compatible field changes; a new
	 * value makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -5160335823406672317L;

	private String bookId;//书本id
	private String grade;//年级
	private String press;//出版社
	private String district;//地区
	private String cover;//封面图片地址
	private String bookName;//书名
	private String createTime;
	private String modifyTime;
	private String bookType;//书本类型
	private String bookPath;//资源压缩包地址
	/**
	 * Kept as text exactly as received; nothing here parses it into a number.
	 */
	private String fileLength;//压缩包大小
	/**
	 * Serializing a BookInfo writes this value too, so DownState must stay serializable.
	 */
	private DownState state;//下载状态

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getPress() {
		return press;
	}

	public void setPress(String press) {
		this.press = press;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getBookType() {
		return bookType;
	}

	public void setBookType(String bookType) {
		this.bookType = bookType;
	}

	public String getBookPath() {
		return bookPath;
	}

	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}

	public String getFileLength() {
		return fileLength;
	}

	public void setFileLength(String fileLength) {
		this.fileLength = fileLength;
	}

	public DownState getState() {
		return state;
	}

	public void setState(DownState state) {
		this.state = state;
	}
}

/*
 * Holds the SQL schema for the app's local SQLite database as string constants. Tables has one
 * nested interface per table, each giving the table name, a CREATE TABLE statement, a DROP TABLE
 * statement and a COLUMNS array, all built from the column-name constants in Columns. A manager
 * class implements a Tables interface together with the matching Columns interface so it can use
 * TABLE_NAME, SQL_CREATE_TABLE and the M_ names without qualifying them, as
 * DownloadBookTableManager does. Renaming a constant here changes both the schema and every
 * statement built from it, while tables already on a device keep their old names until they are
 * rebuilt.
 */
package com.iflytek.elpmobile.englishweekly.db;

/**
 * Has only nested types and no members of its own; Tables and Columns are protected, so they can
 * be reached from this package and from subclasses.
 */
public class DBString {
	
	/**
	 * SQLite ignores the length in VARCHAR(n) and gives such columns TEXT affinity, so none of the
	 * sizes below limits what can be stored.
	 */
	protected static class Tables {
		protected interface ClassifierTable {
			/**
			 * Used verbatim in every statement below, so changing it leaves any existing table
			 * under the old name.
			 */
			static final String TABLE_NAME = "classfier";

			/**
			 * Has no primary key or unique constraint, so inserting the same type and value twice
			 * stores two rows.
			 */
			static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
					+ Columns.Classifier.M_TYPE + " TEXT,"
					+ Columns.Classifier.M_VALUE + " TEXT,"
					+ Columns.Classifier.M_SELECTED + " TEXT);";
			static final String SQL_DROP_TABLE = "DROP TABLE " + TABLE_NAME + ";";

			/**
			 * COLUMNS lists the columns in CREATE order. DownloadBookTableManager.upgradeTable
			 * copies only the COLUMNS entries that the old table also has, so a column left out of
			 * an array like this one is not carried over by that kind of upgrade.
			 */
			static final String[] COLUMNS = {
                Columns.Classifier.M_TYPE,
                Columns.Classifier.M_VALUE,
                Columns.Classifier.M_SELECTED
            };
		}

		protected interface CollectionTable {
			static final String TABLE_NAME = "userCollection";

			/**
			 * All seven columns are TEXT and there is no key, so nothing stops two rows for the
			 * same user and paperid.
			 */
			static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
					+ Columns.UserCollection.M_USER + " TEXT,"
					+ Columns.UserCollection.M_PAPER_ID + " TEXT,"
					+ Columns.UserCollection.M_GRADE + " TEXT,"
					+ Columns.UserCollection.M_PRESS + " TEXT,"
					+ Columns.UserCollection.M_AREA + " TEXT,"
					+ Columns.UserCollection.M_ADDNAME + " TEXT,"
					+ Columns.UserCollection.M_UPDATEISSUE + " TEXT);";
			static final String SQL_DROP_TABLE = "DROP TABLE " + TABLE_NAME + ";";

			/**
			 * Seven names in the same order as the CREATE statement above, so an upgrade that
			 * copies by COLUMNS keeps all seven.
			 */
			static final String[] COLUMNS = {
					Columns.UserCollection.M_USER,
					Columns.UserCollection.M_PAPER_ID,
					Columns.UserCollection.M_GRADE,
					Columns.UserCollection.M_PRESS,
					Columns.UserCollection.M_AREA,
					Columns.UserCollection.M_ADDNAME,
					Columns.UserCollection.M_UPDATEISSUE
			};
		}

		protected interface UserPaperTable {
			static final String TABLE_NAME = "userpapertable";

			/**
			 * paperId is the primary key, so a plain insert of a second row with an existing
			 * paperId fails with a constraint error unless the row is deleted or replaced first.
			 */
			static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
					+ Columns.UserPaper.M_PAPERID + " VARCHAR(50) PRIMARY KEY" + ", "
					+ Columns.UserPaper.M_GRADE + " VARCHAR(40)" + ", "
					+ Columns.UserPaper.M_PRESS + " VARCHAR(40)" + ", "
					+ Columns.UserPaper.M_DISTRICT + " VARCHAR(40)" + ", "
					+ Columns.UserPaper.M_VERSION + " VARCHAR(20)" + ", "
		        	+ Columns.UserPaper.M_BRANCHOFFICEID + " VARCHAR(50)" + ", "
		        	+ Columns.UserPaper.M_CREATETIME + " VARCHAR(40)" + ", "
		        	+ Columns.UserPaper.M_MODIFYTIME + " VARCHAR(40)" + ", "
		        	+ Columns.UserPaper.M_ADDNAME + " VARCHAR(40)" + ", "
		        	+ Columns.UserPaper.M_COVER + " TEXT"
					+ ");";
			
			static final String SQL_DROP_TABLE = "DROP TABLE " + TABLE_NAME + ";";

			/**
			 * Ten entries that match the ten created columns, with the key paperId first.
			 */
			static final String[] COLUMNS = {
				Columns.UserPaper.M_PAPERID,
				Columns.UserPaper.M_GRADE,
				Columns.UserPaper.M_PRESS,
				Columns.UserPaper.M_DISTRICT,
				Columns.UserPaper.M_VERSION,
				Columns.UserPaper.M_BRANCHOFFICEID,
				Columns.UserPaper.M_CREATETIME,
				Columns.UserPaper.M_MODIFYTIME,
				Columns.UserPaper.M_ADDNAME,
				Columns.UserPaper.M_COVER
			};
		}
		
		protected interface UserResExerciseTable {
			static final String TABLE_NAME = "userresexercise";

			/**
			 * id is an INTEGER PRIMARY KEY with AUTOINCREMENT, so SQLite fills it in when an
			 * insert leaves it out and does not hand out the id of a deleted row again. Here
			 * paperId is not a key, so it can appear on any number of rows.
			 */
			static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                    + Columns.UserResExercise.M_ID + " INTEGER PRIMARY KEY autoincrement" +", "
				    + Columns.UserResExercise.M_UID + " VARCHAR(50)"+", "
					+ Columns.UserResExercise.M_PAPERID + " VARCHAR(50)" + ", "
					+ Columns.UserResExercise.M_GRADE + " VARCHAR(40)" + ", "
					+ Columns.UserResExercise.M_PRESS + " VARCHAR(40)" + ", "
					+ Columns.UserResExercise.M_DISTRICT + " VARCHAR(40)" + ", "
					+ Columns.UserResExercise.M_VERSION + " VARCHAR(20)" + ", "
		        	+ Columns.UserResExercise.M_BRANCHOFFICEID + " VARCHAR(50)" + ", "
		        	+ Columns.UserResExercise.M_CREATETIME + " VARCHAR(40)" + ", "
		        	+ Columns.UserResExercise.M_MODIFYTIME + " VARCHAR(40)" + ", "
		        	+ Columns.UserResExercise.M_ADDNAME + " VARCHAR(40)" + ", "
		        	+ Columns.UserResExercise.M_EXERCISETIME + " VARCHAR(40)" + ", "
		        	+ Columns.UserResExercise.M_COVER + " TEXT"
					+ ");";
			
			static final String SQL_DROP_TABLE = "DROP TABLE " + TABLE_NAME + ";";

			/**
			 * id is listed even though SQLite generates it, so an INSERT ... SELECT over these
			 * names, as in DownloadBookTableManager.upgradeTable, keeps existing ids instead of
			 * numbering the rows again.
			 */
			static final String[] COLUMNS = {
                    Columns.UserResExercise.M_ID,
				    Columns.UserResExercise.M_UID,
					Columns.UserResExercise.M_PAPERID,
					Columns.UserResExercise.M_GRADE,
					Columns.UserResExercise.M_PRESS,
					Columns.UserResExercise.M_DISTRICT,
					Columns.UserResExercise.M_VERSION,
					Columns.UserResExercise.M_BRANCHOFFICEID,
					Columns.UserResExercise.M_CREATETIME,
					Columns.UserResExercise.M_MODIFYTIME,
					Columns.UserResExercise.M_ADDNAME,
					Columns.UserResExercise.M_EXERCISETIME,
					Columns.UserResExercise.M_COVER
			};
		}

		protected interface UserPwdTable {
			static final String TABLE_NAME = "userpwd";

			/**
			 * Two TEXT columns and no key, so rows for the same user build up unless callers
			 * delete the old one first.
			 */
			static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
					+ Columns.UserPwd.M_USER + " TEXT,"
					+ Columns.UserPwd.M_PWD + " TEXT" + ");";
			
			static final String SQL_DROP_TABLE = "DROP TABLE " + TABLE_NAME + ";";

			static final String[] COLUMNS = {
					Columns.UserPwd.M_USER,
					Columns.UserPwd.M_PWD
			};
		}
		
		protected interface UserBookTable {
			static final String TABLE_NAME = "userbooktable";

			/**
			 * bookId is the primary key. fileLength has TEXT affinity, so a number written to it
			 * is stored as text and compares as text, where "9" sorts after "10".
			 */
			static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
					+ Columns.UserBook.M_BOOKID + " VARCHAR(50) PRIMARY KEY" + ", "
					+ Columns.UserBook.M_GRADE + " VARCHAR(40)" + ", "
		        	+ Columns.UserBook.M_BOOKNAME + " VARCHAR(100)" + ", "
		        	+ Columns.UserBook.M_PRESS + " VARCHAR(40)" + ", "
		        	+ Columns.UserBook.M_DISTRICT + " VARCHAR(50)" + ", "
					+ Columns.UserBook.M_CREATETIME + " VARCHAR(40)" + ", "
					+ Columns.UserBook.M_MODIFYTIME + " VARCHAR(40)" + ", "
					+ Columns.UserBook.M_BOOKTYPE + " VARCHAR(40)" + ", "
		        	+ Columns.UserBook.M_BOOKPATH + " VARCHAR(200)" + ", "
		        	+ Columns.UserBook.M_FILELEGTH + " VARCHAR(40)" + ", "
		        	+ Columns.UserBook.M_COVER + " VARCHAR(200)"
					+ ");";
			
			static final String SQL_DROP_TABLE = "DROP TABLE " + TABLE_NAME + ";";

			static final String[] COLUMNS = {
				Columns.UserBook.M_BOOKID,
				Columns.UserBook.M_GRADE,
				Columns.UserBook.M_BOOKNAME,
				Columns.UserBook.M_PRESS,
				Columns.UserBook.M_DISTRICT,
				Columns.UserBook.M_CREATETIME,
				Columns.UserBook.M_MODIFYTIME,
				Columns.UserBook.M_BOOKTYPE,
				Columns.UserBook.M_BOOKPATH,
				Columns.UserBook.M_FILELEGTH,
				Columns.UserBook.M_COVER
			};
		}
		
		protected interface BookResTable {
			static final String TABLE_NAME = "bookResJson";

			/**
			 * One row per bookId holding a JSON document as TEXT; because of the primary key, a
			 * second write for the same bookId needs a delete or a replace first.
			 */
			static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
					+ Columns.BookRes.M_BOOKID + " VARCHAR(50) PRIMARY KEY" + ", "
					+ Columns.BookRes.M_RESJSON + " TEXT"
					+ ");";

			
			static final String SQL_DROP_TABLE = "DROP TABLE " + TABLE_NAME + ";";

			/**
			 * Both columns are listed, so an upgrade that copies by COLUMNS keeps the stored JSON.
			 */
			static final String[] COLUMNS = {
				Columns.BookRes.M_BOOKID,
				Columns.BookRes.M_RESJSON
			};
		}
		
		protected interface BookExerciseTable {
			static final String TABLE_NAME = "bookExercise";

			/**
			 * mResId is the key. M_PAPERID resolves to the column name bookId, so any SQL built
			 * with M_PAPERID reads and writes a column called bookId.
			 */
			static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
					+ Columns.BookExercise.M_RESID + "  VARCHAR(50) PRIMARY KEY" + ", "
					+ Columns.BookExercise.M_PAPERID + "  VARCHAR(50)" + ", "
					+ Columns.BookExercise.M_RESNAME + "  VARCHAR(50)"+ ", "
					+ Columns.BookExercise.M_MODIFYTIME + " VARCHAR(50)"
					+ ") ";
			
			static final String SQL_DROP_TABLE = "DROP TABLE " + TABLE_NAME + ";";

			/**
			 * The second entry is M_PAPERID, which is the bookId column.
			 */
			static final String[] COLUMNS = {
				Columns.BookExercise.M_RESID,
				Columns.BookExercise.M_PAPERID,
				Columns.BookExercise.M_RESNAME,
                Columns.BookExercise.M_MODIFYTIME
			};
		}
		
		protected interface DownloadBookTable {
			static final String TABLE_NAME = "downloadBook";

			/**
			 * bookId is the primary key, which is why DownloadBookTableManager.addDownLog deletes
			 * any row with the same id before it inserts.
			 */
			static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
					+ Columns.DownloadBookLog.M_BOOKID + " VARCHAR(50) PRIMARY KEY" + ", "
		        	+ Columns.DownloadBookLog.M_BOOKNAME + " VARCHAR(50)" + ", "
		        	+ Columns.DownloadBookLog.M_MODIFYTIME + " VARCHAR(40)"
					+ ") ";
			
			static final String SQL_DROP_TABLE = "DROP TABLE " + TABLE_NAME + ";";

			/**
			 * DownloadBookTableManager.upgradeTable uses these three names and copies only those
			 * that the old table also has.
			 */
			static final String[] COLUMNS = {
				Columns.DownloadBookLog.M_BOOKID,
				Columns.DownloadBookLog.M_BOOKNAME,
				Columns.DownloadBookLog.M_MODIFYTIME
			};
		}
		
		protected interface SimexamDownloadTable {
			static final String TABLE_NAME = "simexamDownloadTable";

			/**
			 * resId is the key; the branch info, resource info and exercise time go in TEXT
			 * columns with no declared length.
			 */
			static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
					+ Columns.SimExamDownload.M_RES_ID + " VARCHAR(50) PRIMARY KEY" + ", "
		        	+ Columns.SimExamDownload.M_EXAM_ID + " VARCHAR(50)" + ", "
		        	+ Columns.SimExamDownload.M_EXAM_NAME + " VARCHAR(50)" + ", "
		        	+ Columns.SimExamDownload.M_BRANCH_ID + " VARCHAR(50)" + ", "
					+ Columns.SimExamDownload.M_BRANCH_INFO + " TEXT"+", "
					+ Columns.SimExamDownload.M_EXAM_RES_INFO + " TEXT"+", "
					+ Columns.SimExamDownload.M_EXERCISE_TIME + " TEXT"
					+ ");";
			
			static final String SQL_DROP_TABLE = "DROP TABLE " + TABLE_NAME + ";";

			static final String[] COLUMNS = {
				Columns.SimExamDownload.M_RES_ID,
				Columns.SimExamDownload.M_EXAM_ID,
				Columns.SimExamDownload.M_EXAM_NAME,
				Columns.SimExamDownload.M_BRANCH_ID,
				Columns.SimExamDownload.M_BRANCH_INFO,
				Columns.SimExamDownload.M_EXAM_RES_INFO,
				Columns.SimExamDownload.M_EXERCISE_TIME
			};
		}
		
		protected interface DownloadTable {
			static final String TABLE_NAME = "downloadTable";

			/**
			 * resType is declared INTEGER and so has integer affinity, which means a numeric
			 * string such as "3" written there is stored as the integer 3. MEDIUMTEXT is not a
			 * SQLite type name, but because it contains TEXT, resDetails gets TEXT affinity.
			 */
			static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
					+ Columns.Download.M_ID + " INTEGER PRIMARY KEY autoincrement" +", "
                    + Columns.Download.M_RESID + " TEXT" + ", "
					+ Columns.Download.M_PAPERID + " VARCHAR(50)" + ", "
					+ Columns.Download.M_BRANCHID + " TEXT"+ ", "
					+ Columns.Download.M_RESNAME + " TEXT"+ ", "
					+ Columns.Download.M_RESTYPE + " INTEGER"+ ", "
					+ Columns.Download.M_AREA + " TEXT"+ ", "
					+ Columns.Download.M_GRADE + " TEXT"+ ", "
					+ Columns.Download.M_PRESS + " TEXT"+", "
					+ Columns.Download.M_VERSION + " TEXT"+", "
					+ Columns.Download.M_ADDNAME + " TEXT"+ ", "
					+ Columns.Download.M_MTIME + " TEXT"+ ", "
					+ Columns.Download.M_SIZE + " TEXT"+ ", "
					+ Columns.Download.M_RES_DETAIL + " MEDIUMTEXT" + ");";
			
			static final String SQL_DROP_TABLE = "DROP TABLE " + TABLE_NAME + ";";

			/**
			 * Includes the generated id, so this list matches the CREATE statement column for
			 * column.
			 */
			static final String[] COLUMNS = {
                Columns.Download.M_ID,
                Columns.Download.M_RESID,
                Columns.Download.M_PAPERID,
				Columns.Download.M_BRANCHID,
                Columns.Download.M_RESNAME,
                Columns.Download.M_RESTYPE,
				Columns.Download.M_AREA,
                Columns.Download.M_GRADE,
				Columns.Download.M_PRESS,
				Columns.Download.M_VERSION,
				Columns.Download.M_ADDNAME,
				Columns.Download.M_MTIME,
				Columns.Download.M_SIZE,
				Columns.Download.M_RES_DETAIL
			};
		}

		protected interface DownloadLogTable {
			static final String TABLE_NAME = "downloadLog";

			/**
			 * paperId is the key, so each paper has at most one row holding its branchOfficeId and
			 * modifyTime.
			 */
			static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
					+ Columns.DownloadLog.M_PAPERID + " VARCHAR(50) PRIMARY KEY" + ", "
					+ Columns.DownloadLog.M_BRANCHOFFICEID + " VARCHAR(50)" + ", "
		        	+ Columns.DownloadLog.M_MODIFYTIME + " VARCHAR(40)"
					+ ")";
			
			static final String SQL_DROP_TABLE = "DROP TABLE " + TABLE_NAME + ";";

			static final String[] COLUMNS = {
				Columns.DownloadLog.M_PAPERID,
				Columns.DownloadLog.M_BRANCHOFFICEID,
				Columns.DownloadLog.M_MODIFYTIME
			};
		}

		protected interface PluginsTable {
			static final String TABLE_NAME = "pluginsTable";
			
			/**
			 * metaData is the primary key. versionCode is INTEGER, so comparisons on it are
			 * numeric and 10 sorts above 9, whereas the text version column sorts "10" below "9".
			 */
			static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
										+ Columns.PluginsTable.M_METADATA + " VARCHAR(50) PRIMARY KEY" + ", "
										+ Columns.PluginsTable.M_APKNAME + " VARCHAR(50)" + ","
										+ Columns.PluginsTable.M_DESC + " TEXT" + ","
										+ Columns.PluginsTable.M_MD5 + " TEXT" + ","
										+ Columns.PluginsTable.M_PLUGNAME + " VARCHAR(50)" + ","
										+ Columns.PluginsTable.M_URL + " TEXT" + ","
										+ Columns.PluginsTable.M_VERSION + " VARCHAR(50)" + ","
										+ Columns.PluginsTable.M_VERSIONCODE + " INTEGER" + ");";
			
			static final String SQL_DROP_TABLE = "DROP TABLE " + TABLE_NAME + ";";

			/**
			 * Eight entries: the same eight columns created above, in the same order.
			 */
			static final String[] COLUMNS = {
				Columns.PluginsTable.M_METADATA,
				Columns.PluginsTable.M_APKNAME,
				Columns.PluginsTable.M_DESC,
				Columns.PluginsTable.M_MD5,
				Columns.PluginsTable.M_PLUGNAME,
				Columns.PluginsTable.M_URL,
				Columns.PluginsTable.M_VERSION,
				Columns.PluginsTable.M_VERSIONCODE
			};
		}
		
		protected interface NewestResCacheTable {
			static final String TABLE_NAME = "newestResCache";
			
			/**
			 * One cached blob per uid, stored with a cacheTime string; because uid is the key,
			 * refreshing a cache needs a replace or a delete followed by an insert.
			 */
			static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
										+ Columns.NewestResCache.M_UID + " VARCHAR(50) PRIMARY KEY" + ", "
										+ Columns.NewestResCache.M_CACHE + " TEXT" + ", "
										+ Columns.NewestResCache.M_CACHE_TIME + " VARCHAR(40)"
										+ ")";
			
			static final String SQL_DROP_TABLE = "DROP TABLE " + TABLE_NAME + ";";

			static final String[] COLUMNS = {
				Columns.NewestResCache.M_UID,
				Columns.NewestResCache.M_CACHE,
				Columns.NewestResCache.M_CACHE_TIME
			};
		}

		protected interface ThreadsCacheTable {
			static final String TABLE_NAME = "talkbarThreadsCache";

			/**
			 * The last column is written as the literal fid rather than through M_FID. Both spell
			 * fid, so COLUMNS still matches the table that is created, but changing M_FID alone
			 * would make them differ.
			 */
			static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
										+ Columns.TalkbarThreadsCache.M_TID + " VARCHAR(50) PRIMARY KEY" + ", "
										+ Columns.TalkbarThreadsCache.M_MODIFY_TIME + " VARCHAR(50)," +
										Columns.TalkbarThreadsCache.M_THREAD_DESC
			                            + " TEXT " + "," + "fid VARCHAR(5)" +");";
			
			static final String SQL_DROP_TABLE = "DROP TABLE " + TABLE_NAME + ";";

			/**
			 * The comma after M_FID is legal Java and adds no element, so the array has four
			 * entries.
			 */
			static final String[] COLUMNS = {
				Columns.TalkbarThreadsCache.M_TID,
				Columns.TalkbarThreadsCache.M_MODIFY_TIME,
				Columns.TalkbarThreadsCache.M_THREAD_DESC,
				Columns.TalkbarThreadsCache.M_FID,
			};
		}


        protected interface ReadScoreTable {
            static final String TABLE_NAME = "readScoreTable";

            /**
             * There is no primary key, so one resId and userId pair can have many score rows.
             * score is INTEGER, and the exercise time is stored in a column named time.
             */
            static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + Columns.ReadScores.M_RES_ID
                    + " VARCHAR(50)" + ", " + Columns.ReadScores.M_USER_ID + " TEXT" + ", " + Columns.ReadScores.M_READ_INFO
                    + " TEXT" + ", "  + Columns.ReadScores.M_SCORE + " INTEGER" + ", " + Columns.ReadScores.M_SOUND_ID + " TEXT" + ", "
                    + Columns.ReadScores.M_RESULTS + " TEXT" + ", " + Columns.ReadScores.M_EXERCISE_TIME + " TEXT" +");";

            static final String SQL_DROP_TABLE = "DROP TABLE " + TABLE_NAME + ";";

            static final String[] COLUMNS = {
                    Columns.ReadScores.M_RES_ID,
                    Columns.ReadScores.M_USER_ID,
                    Columns.ReadScores.M_READ_INFO,
                    Columns.ReadScores.M_SCORE,
                    Columns.ReadScores.M_SOUND_ID,
                    Columns.ReadScores.M_RESULTS,
                    Columns.ReadScores.M_EXERCISE_TIME
            };
        }
        
        protected interface UserIntegralTable {
            static final String TABLE_NAME = "UserIntegral";

            /**
             * userid and type are NOT NULL, so an insert that lacks either one fails. score is
             * VARCHAR(100) and is stored as text.
             */
            static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + Columns.UserIntegral.M_USERID
                    + " VARCHAR(20)" + " NOT NULL" + ", " + Columns.UserIntegral.M_SCORE + " VARCHAR(100)" + "," + Columns.UserIntegral.M_TYPE
                    + " VARCHAR(50)" + " NOT NULL" + ");";

            static final String SQL_DROP_TABLE = "DROP TABLE " + TABLE_NAME + ";";

            static final String[] COLUMNS = {
                Columns.UserIntegral.M_USERID,
                Columns.UserIntegral.M_SCORE,
                Columns.UserIntegral.M_TYPE
            };
        }
        
        

		
	}
	
	/**
	 * Column-name constants, one interface per table. Several strings, such as grade and
	 * modifyTime, appear in more than one interface. A class that implements two interfaces
	 * sharing a field name must qualify that field, because an unqualified reference would be
	 * ambiguous and would not compile.
	 */
	protected static class Columns {
		protected interface Classifier {
			static final String M_TYPE = "type";
			static final String M_VALUE = "value";
			static final String M_SELECTED = "selected";
		}

		/**
		 * M_AREA here spells area, whereas Download maps its M_AREA to resArea; the two are not
		 * interchangeable.
		 */
		protected interface UserCollection {
			static final String M_USER = "user";
			static final String M_PAPER_ID = "paperid";
			static final String M_GRADE = "grade";
			static final String M_PRESS = "press";
			static final String M_AREA = "area";
			static final String M_ADDNAME = "addName";
			static final String M_UPDATEISSUE = "updateIssues";
		}

		/**
		 * Uses the same column name, user, as UserCollection.
		 */
		protected interface UserPwd {
			static final String M_USER = "user";
			static final String M_PWD = "pwd";
		}
		
		protected interface UserPaper {
			static final String M_PAPERID = "paperId";
			static final String M_GRADE = "grade";
			static final String M_PRESS = "press";
			static final String M_DISTRICT = "district";
			static final String M_VERSION = "version";
			static final String M_BRANCHOFFICEID = "branchOfficeId";
			static final String M_CREATETIME = "createTime";
			static final String M_MODIFYTIME = "modifyTime";
			static final String M_ADDNAME = "addName";
			static final String M_COVER = "cover";
		}
		
		protected interface UserResExercise {
            static final String M_ID = "id";
			static final String M_UID = "uid";
			static final String M_PAPERID = "paperId";
			static final String M_GRADE = "grade";
			static final String M_PRESS = "press";
			static final String M_DISTRICT = "district";
			static final String M_VERSION = "version";
			static final String M_BRANCHOFFICEID = "branchOfficeId";
			static final String M_CREATETIME = "createTime";
			static final String M_MODIFYTIME = "modifyTime";
			static final String M_ADDNAME = "addName";
			static final String M_EXERCISETIME = "exerciseTime";
			static final String M_COVER = "cover";
		}
		
		protected interface UserBook {
			static final String M_BOOKID = "bookId";
			static final String M_GRADE = "grade";
			static final String M_PRESS = "press";
			static final String M_BOOKNAME = "bookName";
			static final String M_DISTRICT = "district";
			static final String M_CREATETIME = "createTime";
			static final String M_MODIFYTIME = "modifyTime";
			static final String M_BOOKTYPE = "bookType";
			static final String M_BOOKPATH = "bookPath";
			static final String M_FILELEGTH = "fileLength";
			static final String M_COVER = "cover";
		}
		
		/**
		 * M_RESJSON spells bookResJson, the same text as BookResTable.TABLE_NAME; SQLite allows a
		 * column to share its table's name.
		 */
		protected interface BookRes {
			static final String M_BOOKID = "bookId";
			static final String M_RESJSON = "bookResJson";
		}
		
		protected interface BookExercise {
			static final String M_RESID = "mResId";
			/**
			 * Maps to bookId, not paperId as in the other paper-related interfaces.
			 */
			static final String M_PAPERID = "bookId";
			static final String M_RESNAME = "resName";
            static final String M_MODIFYTIME = "modifyTime";
		}
		
		protected interface DownloadBookLog {
			static final String M_BOOKID = "bookId";
			/**
			 * This is the column that addDownLog fills with its branchofficeId argument and that
			 * queryLogs filters on.
			 */
			static final String M_BOOKNAME = "bookName";
			static final String M_MODIFYTIME = "modifyTime";
		}
		
		/**
		 * M_BRANCH_ID spells examBranchId, not the branchId used by Download.
		 */
		protected interface SimExamDownload {
			static final String M_RES_ID = "resId";
			static final String M_EXAM_ID = "examId";
			static final String M_EXAM_NAME = "examName";
			static final String M_BRANCH_ID = "examBranchId";
			static final String M_BRANCH_INFO = "examBranchInfo";
			static final String M_EXAM_RES_INFO = "examResInfo";
			static final String M_EXERCISE_TIME = "exerciseTime";
		}
		
		protected interface Download {
            static final String M_ID = "id";
			static final String M_RESID = "resId";
			static final String M_PAPERID = "paperId";
			static final String M_BRANCHID = "branchId";
			static final String M_RESNAME = "resName";
			static final String M_RESTYPE = "resType";
			/**
			 * In Download, area, grade and press carry a res prefix (resArea, resGrade, resPress),
			 * and M_VERSION spells resIssue, unlike the unprefixed grade and press columns in the
			 * other tables.
			 */
			static final String M_AREA = "resArea";
			static final String M_GRADE = "resGrade";
			static final String M_PRESS = "resPress";
			static final String M_VERSION = "resIssue";
			static final String M_ADDNAME = "addName";
			static final String M_MTIME = "modifyTime";
			static final String M_SIZE = "resSize";
			static final String M_RES_DETAIL = "resDetails";
		}

		protected interface DownloadLog {
			static final String M_PAPERID = "paperId";
			static final String M_BRANCHOFFICEID = "branchOfficeId";
			static final String M_MODIFYTIME = "modifyTime";
		}

		/**
		 * M_URL spells downloadUrl and M_DESC spells description, so the constant names differ
		 * from the stored column names.
		 */
		protected interface PluginsTable {
			static final String M_METADATA = "metaData";
			static final String M_APKNAME = "apkName";
			static final String M_DESC = "description";
			static final String M_MD5 = "md5";
			static final String M_PLUGNAME = "plugName";
			static final String M_URL = "downloadUrl";
			static final String M_VERSION = "version";
			static final String M_VERSIONCODE = "versionCode";
		}

		protected interface NewestResCache {
			static final String M_UID = "uid";
			static final String M_CACHE = "cache";
			static final String M_CACHE_TIME = "cacheTime";
		}

		protected interface TalkbarThreadsCache {
			static final String M_TID = "tid";
			static final String M_MODIFY_TIME = "modifyTime";
			static final String M_THREAD_DESC = "threadDesc";
			static final String M_FID = "fid";
		}

        protected interface ReadScores {
            static final String M_RES_ID = "resId";
            static final String M_USER_ID = "userId";
            static final String M_READ_INFO = "readInfo";
            static final String M_SCORE ="score";
            static final String M_SOUND_ID = "soundId";
            static final String M_RESULTS = "results";
            /**
             * Maps to the column named time, not exerciseTime as in SimExamDownload and
             * UserResExercise.
             */
            static final String M_EXERCISE_TIME = "time";
        }

        protected interface UserIntegral {
            /**
             * Spelled userid, all in lower case, whereas ReadScores spells userId.
             */
            static final String M_USERID = "userid";
            static final String M_SCORE = "score";
            static final String M_TYPE = "type";
        }
	}
	
}

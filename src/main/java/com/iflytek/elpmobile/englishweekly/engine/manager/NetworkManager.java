/*
 * Wraps every server call the app makes: accounts, profile, phone binding, password reset,
 * collections, papers, the forum, updates, plugins, books, mock exams, hot topics and activities.
 * Each public method creates its own AsyncHttpClient and sends one GET or POST, built by
 * NetworkConfig or aimed at a fixed endpoint. It returns at once, and the outcome reaches the
 * caller only through the handler passed in. Replies go through toJson and are checked for a
 * boolean result or resultcode flag, and JsonToInfo builds most domain objects. State outside the
 * class is touched in two places: a successful login runs obtainCollection, which reads a
 * preference and writes the local collection table, and getBookResList caches raw JSON through the
 * DB manager.
 */
package com.iflytek.elpmobile.englishweekly.engine.manager;

import android.text.TextUtils;

import com.iflytek.elpmobile.englishweekly.book.model.BookInfo;
import com.iflytek.elpmobile.englishweekly.book.model.BookResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.appupdate.UpdateInfo;
import com.iflytek.elpmobile.englishweekly.common.data.ActivityInfo;
import com.iflytek.elpmobile.englishweekly.common.data.BannerInfo;
import com.iflytek.elpmobile.englishweekly.common.data.BaseResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.ClassifierInfo;
import com.iflytek.elpmobile.englishweekly.common.data.CollectionPaperInfo;
import com.iflytek.elpmobile.englishweekly.common.data.PaperInfo;
import com.iflytek.elpmobile.englishweekly.common.data.SimexamResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.db.BookResTableManager;
import com.iflytek.elpmobile.englishweekly.db.UserCollectionTableManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.IManager;
import com.iflytek.elpmobile.englishweekly.engine.apkplug.WeeklyPluginInfo;
import com.iflytek.elpmobile.englishweekly.engine.network.JsonToInfo;
import com.iflytek.elpmobile.englishweekly.engine.network.NetworkConfig;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.hottopic.ReadListInfo;
import com.iflytek.elpmobile.englishweekly.simexam.model.SimExamAreaInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.model.LabelInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.model.PostInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.model.ReplyInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.model.ThreadInfo;
import com.iflytek.elpmobile.englishweekly.ui.component.MyPage;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;
import com.iflytek.elpmobile.utils.CryptoUtils;
import com.iflytek.elpmobile.utils.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络通信管理类
 */
public class NetworkManager implements IManager {
	private static final String TAG = "NetworkManager";

	/**
	 * Registers an email account by posting the data from NetworkConfig.registerData as the single
	 * field get, plus an optional avatar file, and waits up to 60000 ms (60 s). It succeeds only
	 * when the body parses, result is true, msg is present and userinfo is a non-empty array. The
	 * first element of that array becomes the UserInfo handed to onRegisterSuccess.
	 */
	public void register(String username, String mail, String pwd, File file,
			final ResponseHandler.RegisterHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);
		RequestParams params = new RequestParams();
		try {
			params.put("get", NetworkConfig.registerData(username, mail, pwd));
			// RequestParams throws FileNotFoundException when the file cannot be opened. The
			// handler is then told synchronously and no request is sent.
			if (file != null) {
				params.put("file", file);
			}
		} catch (FileNotFoundException e) {
			handler.onRegisterFailed("文件不存在");
			return;
		}

		client.post(NetworkConfig.registerUrl(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (response == null) {
							handler.onRegisterFailed("注册失败，没有返回数据");
						} else {
							JSONObject jsonObj = toJson(response);

							if (jsonObj != null) {

								Boolean resCode = false;
								String resMsg = null;
								try {
									// Both keys are required, so a reply with result true but no
									// msg is still reported as a parse failure.
									resCode = jsonObj.getBoolean("result");
									resMsg = jsonObj.getString("msg");
								} catch (Exception e) {
									e.printStackTrace();
									handler.onRegisterFailed("注册失败，数据解析错误");
									return;
								}
								if (resCode) {
									JSONObject userInfo = null;
									try {
										// Only the first object of userinfo is used. A missing or
										// empty array is reported as no data.
										userInfo = jsonObj.getJSONArray(
												"userinfo").getJSONObject(0);
									} catch (JSONException e) {
										handler.onRegisterFailed("注册失败，没有返回数据");
										return;
									}
									UserInfo info = JsonToInfo
											.getUserInfoByJson(userInfo);
									// Type 0 is also what login sets. The OAuth paths store the
									// caller's loginType instead.
									info.setUserLoginType(0);
									handler.onRegisterSuccess(info);
								} else {
									handler.onRegisterFailed(resMsg);
								}

							} else {
								handler.onRegisterFailed("注册失败，数据解析错误");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// Every transport error, including the 60 s timeout, maps to one generic
						// message, and the library's content text is dropped.
						handler.onRegisterFailed("网络君不给力~");
					}
				});
	}

	/**
	 * Logs in with mail and password placed in the GET URL by NetworkConfig.loginUrl, with the
	 * same 60 s timeout. Parsing mirrors register, except that a body which does not parse is
	 * reported as no data rather than as a parse error. The handler hears of success first, and
	 * only then does obtainCollection start syncing the user's collection.
	 */
	public void login(String mail, String pwd, final ResponseHandler.LoginHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);
		client.get(NetworkConfig.loginUrl(mail, pwd),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (response == null) {
							handler.onLoginFailed("登录失败，没有返回数据");
						} else {
							JSONObject jsonObj = toJson(response);

							if (jsonObj != null) {

								Boolean result = false;
								String msg = null;
								try {
									result = jsonObj.getBoolean("result");
									msg = jsonObj.getString("msg");
								} catch (JSONException e) {
									e.printStackTrace();
									handler.onLoginFailed("登录失败，数据解析错误");
									return;
								}
								if (result) {
									JSONObject userInfo = null;
									try {
										userInfo = jsonObj.getJSONArray(
												"userinfo").getJSONObject(0);
									} catch (JSONException e) {
										handler.onLoginFailed("登录失败，没有返回数据");
										return;
									}
									UserInfo info = JsonToInfo
											.getUserInfoByJson(userInfo);
									info.setUserLoginType(0);
									handler.onLoginSuccess(info);
									// obtainCollection fetches with this id but inserts rows under
									// UserInfo.getInstance().getUserId(), which this method does
									// not set itself.
									obtainCollection(info.getUserId());
								} else {
									handler.onLoginFailed(msg);
								}

							} else {
								handler.onLoginFailed("登录失败，没有返回数据");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onLoginFailed("网络君不给力~");
					}
				});
	}

	/**
	 * Asks the server to send a password mail. No timeout is set here, so the library default
	 * applies. Success carries no data, and a false result forwards the server's msg.
	 */
	public void forgetPwd(String mail, final ResponseHandler.ForgetPwdHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.forgetPwdUrl(mail),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (response == null) {
							handler.onSendMailFailed("发送失败，没有返回数据");
						} else {
							JSONObject jsonObj = toJson(response);
							if (jsonObj != null) {

								Boolean result = false;
								String msg = null;
								try {
									result = jsonObj.getBoolean("result");
									msg = jsonObj.getString("msg");
								} catch (JSONException e) {
									e.printStackTrace();
									handler.onSendMailFailed("发送失败，数据解析错误");
									return;
								}
								if (result) {
									handler.onSendMailSuccess();
								} else {
									handler.onSendMailFailed(msg);
								}

							} else {
								handler.onSendMailFailed("发送失败，没有返回数据");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onSendMailFailed("发送失败，请检查网络");
					}
				});
	}

	/**
	 * Registers a third-party account. Besides result and msg, the reply must carry token, or the
	 * whole call fails as a parse error. On success the parsed user is overwritten with the
	 * caller's values, then token and info go to the handler and the collection sync starts.
	 */
	public void oauthRegister(String openid, String email, String name,
			String headimage, int loginType,
			final ResponseHandler.OauthRegisterHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);
		client.get(NetworkConfig.oauthRegisterUrl(openid, email, name,
				headimage, loginType), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (response == null) {
					handler.onOauthRegisterFailed("登录失败，没有返回数据");
				} else {
					JSONObject jsonObj = toJson(response);

					if (jsonObj != null) {

						Boolean resCode = false;
						String resMsg = null;
						String token;
						try {
							resCode = jsonObj.getBoolean("result");
							resMsg = jsonObj.getString("msg");
							token = jsonObj.getString("token");
						} catch (Exception e) {
							e.printStackTrace();
							handler.onOauthRegisterFailed("登录失败，数据解析错误");
							return;
						}
						if (resCode) {
							JSONObject userInfo = null;
							try {
								userInfo = jsonObj.getJSONArray("userinfo")
										.getJSONObject(0);
							} catch (JSONException e) {
								handler.onOauthRegisterFailed("登录失败，数据解析错误");
								return;
							}
							UserInfo info = JsonToInfo
									.getUserInfoByJson(userInfo);
							// These setters replace the server's copies of avatar, name, openid
							// and login type with what the caller passed in.
							info.setUserHead(headimage);
							info.setUserName(name);
							info.setOpenId(openid);
							info.setUserLoginType(loginType);
							handler.onOauthRegisterSuccess(token, info);
							obtainCollection(info.getUserId());
						} else {
							handler.onOauthRegisterFailed(resMsg);
						}

					} else {
						handler.onOauthRegisterFailed("登录失败，数据解析错误");
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onOauthRegisterFailed("网络君不给力~");
			}
		});
	}

	/**
	 * Logs in an existing third-party account by openid, with the same checks as oauthRegister,
	 * including the required token. Only loginType and openid are set locally; name and avatar
	 * stay as the server sent them. It reports through the same OauthRegisterHandler type.
	 */
	public void oauthLogin(String openid, final int loginType,
			final ResponseHandler.OauthRegisterHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);
		client.get(NetworkConfig.oauthLoginUrl(openid, loginType),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (response == null) {
							handler.onOauthRegisterFailed("登录失败，没有返回数据");
						} else {
							JSONObject jsonObj = toJson(response);

							if (jsonObj != null) {

								Boolean resCode = false;
								String resMsg = null;
								String token;
								try {
									resCode = jsonObj.getBoolean("result");
									resMsg = jsonObj.getString("msg");
									token = jsonObj.getString("token");
								} catch (Exception e) {
									e.printStackTrace();
									handler.onOauthRegisterFailed("登录失败，数据解析错误");
									return;
								}
								if (resCode) {
									JSONObject userInfo = null;
									try {
										userInfo = jsonObj.getJSONArray(
												"userinfo").getJSONObject(0);
									} catch (JSONException e) {
										handler.onOauthRegisterFailed("登录失败，数据解析错误");
										return;
									}
									UserInfo info = JsonToInfo
											.getUserInfoByJson(userInfo);
									info.setUserLoginType(loginType);
									info.setOpenId(openid);
									handler.onOauthRegisterSuccess(token, info);
									obtainCollection(info.getUserId());
								} else {
									handler.onOauthRegisterFailed(resMsg);
								}

							} else {
								handler.onOauthRegisterFailed("登录失败，数据解析错误");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onOauthRegisterFailed("网络君不给力~");
					}
				});
	}

	/**
	 * Loads one page of resources for a paper, from startIndex with at most num entries, as
	 * encoded by NetworkConfig.resourceUrlById. The body is read twice: once as an object to check
	 * resultcode, then the array is cut straight out of the raw text.
	 */
	public void getResourceListById(String paperId, int startIndex, int num,
			final ResponseHandler.resListResponseHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.resourceUrlById(paperId, startIndex, num),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (response == null) {
							handler.onFailed("加载失败，没有获取到资源信息");
						} else {
							boolean resultCode = false;
							try {
								// If toJson returns null, getBoolean throws NullPointerException.
								// This catch turns that into the same failure as a false flag.
								resultCode = toJson(response).getBoolean(
										"resultcode");
								if (!resultCode) {
									handler.onFailed("加载失败，没有获取到资源信息");
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.onFailed("加载失败，没有获取到资源信息");
								return;
							}
							try {
								// Takes everything from the first '[' to the last ']' inclusive.
								// For {"resultcode":true,"result":[{..},{..}]} that is the
								// two-element array. The payload must be the only bracketed part
								// of the body. With no '[' at all, indexOf gives -1, substring
								// throws, and the catch reports failure.
								JSONArray jArray = new JSONArray(
										response.substring(
												response.indexOf("["),
												response.lastIndexOf("]") + 1));
								int jArrayLength = jArray.length();
								if (jArrayLength != 0) {
									List<BaseResourceInfo> resList = new ArrayList<BaseResourceInfo>();
									for (int i = 0; i < jArrayLength; i++) {
										// A non-object element makes getJSONObject throw, which
										// fails the whole page rather than skipping the entry.
										BaseResourceInfo resInfo = JsonToInfo
												.parseResourceInfo(jArray
														.getJSONObject(i));
										resList.add(resInfo);
									}
									handler.onSuccess(resList);
								} else {
									// A false resultcode has already returned above, so an empty
									// page reaches the all-loaded message, which marks the end of
									// paging.
									if (!resultCode) {
										handler.onFailed("没有获取到资源信息");
									} else {
										handler.onFailed("资源已全部加载");
									}

								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.onFailed("加载失败，没有获取到资源信息");
							}
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailed("加载失败，没有获取到资源信息");
					}

				});

	}

	/**
	 * Fetches the filter choices for resource lists. After a true resultcode, result is read as
	 * text and parsed again by toJson. Each of the four arrays is then read in its own try block,
	 * so a missing array fires only its own failure callback and the others still succeed.
	 * Callbacks fire in the order area, grade, version, publish.
	 */
	public void getResClassifier(final ResponseHandler.resClassifierResponseHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.classifierUrl(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (response == null) {
					// Every failure path here passes an empty message, so callers cannot tell a
					// transport error from a false flag by its text.
					handler.onFailed("");
				} else {
					JSONObject jsonObj = toJson(response);

					try {
						boolean resultCode = jsonObj
								.getBoolean("resultcode");
						if (!resultCode) {
							handler.onFailed("");
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.onFailed("");
						return;
					}
					try {
						String result = jsonObj.getString("result");
						// If this re-parse yields null, each block below throws
						// NullPointerException and all four per-category failure callbacks fire.
						JSONObject resultObj = toJson(result);

						List<ClassifierInfo> areas = new ArrayList<ClassifierInfo>();
						try {
							JSONArray JA_area = resultObj
									.getJSONArray("district");
							for (int i = 0; i < JA_area.length(); i++) {
								areas.add(new ClassifierInfo(JA_area
										.getString(i), false));
							}
							handler.onAreaSuccess(areas);
						} catch (Exception e) {
							handler.onAreaFailed();
						}
						List<ClassifierInfo> grades = new ArrayList<ClassifierInfo>();
						try {
							JSONArray JA_grade = resultObj.getJSONArray("grade");
							for (int i = 0; i < JA_grade.length(); i++) {
								grades.add(new ClassifierInfo(JA_grade
										.getString(i), false));
							}
							handler.onGradeSuccess(grades);
						} catch (Exception e) {
							handler.onGradeFailed();
						}
						List<ClassifierInfo> versions = new ArrayList<ClassifierInfo>();
						try {
							JSONArray JA_ver = resultObj
									.getJSONArray("version");
							for (int i = 0; i < JA_ver.length(); i++) {
								versions.add(new ClassifierInfo(JA_ver
										.getString(i), false));
							}
							handler.onVersionSuccess(versions);
						} catch (Exception e) {
							handler.onVersionFailed();
						}

						List<ClassifierInfo> publishs = new ArrayList<ClassifierInfo>();
						try {
							JSONArray JA_ver = resultObj.getJSONArray("press");
							for (int i = 0; i < JA_ver.length(); i++) {
								publishs.add(new ClassifierInfo(JA_ver
										.getString(i), false));
							}
							handler.onPublishSuccess(publishs);
						} catch (Exception e) {
							handler.onPublishFailed();
						}

					} catch (Exception e) {
						// If result itself cannot be read, this catch only logs, so no handler
						// method is called for that reply.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailed("");
			}
		});
	}

	/**
	 * Fetches a single resource from a caller-supplied URL; type picks the payload shape. An empty
	 * or null type reads result as an array and parses its first element as a generic resource.
	 * "bk" reads result as one object and parses it as a book resource. Any other type keeps the
	 * fresh empty BaseResourceInfo and still reports success with it.
	 */
	public void getCaptureRes(final String type, String url,
			final ResponseHandler.resCaptureResponseHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (response == null) {
					handler.onFailed("加载失败，没有获取到资源信息");
				} else {
					BaseResourceInfo resInfo = new BaseResourceInfo();
					try {
						JSONObject jsonObj = toJson(response);
						boolean resultCode = jsonObj.getBoolean("resultcode");
						if (!resultCode) {
							// A false resultcode is not treated as a failure. Success is reported
							// with the marker type no_resource and a null info, so the caller must
							// check the type string.
							handler.onSuccess("no_resource", null);
						} else {
							if (TextUtils.isEmpty(type)) {
								JSONObject resultObj = jsonObj
										.getJSONArray("result").getJSONObject(0);
								resInfo = JsonToInfo
										.parseResourceInfo(resultObj);
							} else if (type.equals("bk")) {
								JSONObject resultObj = jsonObj
										.getJSONObject("result");
								// The parsed value is cast to BookResourceInfo. A
								// ClassCastException would land in the catch below as a load
								// failure.
								resInfo = (BookResourceInfo) JsonToInfo
										.parseBookResInfo(resultObj);
							}

							handler.onSuccess(type, resInfo);
						}

					} catch (Exception e) {
						e.printStackTrace();
						handler.onFailed("加载失败，没有获取到资源信息");
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailed("加载失败，没有获取到资源信息");
			}
		});
	}

	/**
	 * Posts the editable profile fields of info. The user name goes through CryptoUtils.CryptoRc4
	 * and sex is sent as its decimal string. With an avatar, its length in bytes goes in size, so
	 * a 20480-byte image sends size=20480. On success the same info object gets the server's
	 * headPath and is handed back, so any holder of it sees the new path.
	 */
	public void commitUserInfo(final UserInfo info, File file,
			final ResponseHandler.commitUserInfoResponseHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		try {
			params.put("email", info.getUserId());
			params.put("username", CryptoUtils.CryptoRc4(info.getUserName()));
			params.put("sex", String.valueOf(info.getUserSex()));
			params.put("birthday", info.getUserBirthday());
			params.put("grade", info.getUserGrade());
			if (file != null) {
				params.put("size", String.valueOf(file.length()));
				params.put("file", file);
			}
		} catch (FileNotFoundException e) {
			handler.onCommitFailed("文件不存在");
			return;
		}
		client.post(NetworkConfig.commitUserInfoUrl(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (response == null) {
							handler.onCommitFailed("修改失败，没有返回数据");
						} else {
							JSONObject jsonObj = toJson(response);
							if (jsonObj != null) {
								Boolean resCode = false;
								String resMsg = null;
								String headPath = null;

								try {
									resCode = jsonObj.getBoolean("result");
									resMsg = jsonObj.getString("msg");

									// headPath is read even when no file was sent. A reply without
									// it fails as a parse error whatever result says.
									headPath = jsonObj.getString("headPath");
								} catch (Exception e) {
									e.printStackTrace();
									handler.onCommitFailed("修改失败，数据解析错误");
									return;
								}
								if (resCode) {
									info.setUserHead(headPath);
									handler.onCommitSuccess(info);
								} else {
									handler.onCommitFailed(resMsg);
								}
							} else {
								handler.onCommitFailed("修改失败，数据解析错误");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onCommitFailed("修改失败，请检查网络");
					}
				});
	}

	/**
	 * Uploads only an avatar image for the given email. Success carries no data, and unlike
	 * commitUserInfo no new path is read from the reply.
	 */
	public void commitHeadBiz(String mail, File file,
			final ResponseHandler.commitHeadbizResponseHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		try {
			params.put("useremail", mail);
			params.put("file", file);
		} catch (FileNotFoundException e) {
			handler.onCommitFailed("文件不存在");
			return;
		}
		client.post(NetworkConfig.commitHeadbizUrl(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (response == null) {
							handler.onCommitFailed("修改失败，没有返回数据");
						} else {
							JSONObject jsonObj = toJson(response);

							if (jsonObj != null) {

								Boolean resCode = false;
								String resMsg = null;
								try {
									resCode = jsonObj.getBoolean("result");
									resMsg = jsonObj.getString("msg");
								} catch (Exception e) {
									e.printStackTrace();
									handler.onCommitFailed("修改头像失败，数据解析错误");
									return;
								}
								if (resCode) {
									handler.onCommitSuccess();
								} else {
									handler.onCommitFailed(resMsg);
								}
							} else {
								handler.onCommitFailed("修改头像失败，数据解析错误");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onCommitFailed("修改头像失败，请检查网络");
					}
				});

	}

	/**
	 * Changes the password. Email, old and new password all go into the GET URL built by
	 * NetworkConfig.changePwdUrl. Success carries no data, and a refusal forwards msg.
	 */
	public void changePwd(String email, String oldPwd, String newPwd,
			final ResponseHandler.changePwdHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.changePwdUrl(email, oldPwd, newPwd),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (response == null) {
							handler.onChangePwdFailed("修改失败，没有返回数据");
						} else {
							JSONObject jsonObj = toJson(response);
							if (jsonObj != null) {

								Boolean resCode = false;
								String resMsg = null;
								try {
									resCode = jsonObj.getBoolean("result");
									resMsg = jsonObj.getString("msg");
								} catch (Exception e) {
									e.printStackTrace();
									handler.onChangePwdFailed("修改失败，数据解析错误");
									return;
								}

								if (resCode) {
									handler.onChangePwdSuccess();
								} else {
									handler.onChangePwdFailed(resMsg);
								}
							} else {
								handler.onChangePwdFailed("修改失败，数据解析错误");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onChangePwdFailed("修改失败，请检查网络");
					}
				});
	}

	/**
	 * Shared parser for every reply. It returns null when StringUtils.isEmpty accepts the text or
	 * when the text is not a JSON object, logging the parse error, and it never throws. Callers
	 * either test for null or let a following getBoolean throw NullPointerException into their own
	 * catch.
	 */
	private JSONObject toJson(String json) {
		JSONObject object = null;
		if (StringUtils.isEmpty(json)) {
		} else {
			try {
				object = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	/**
	 * Saves the chosen grade, press and district by POST to a fixed endpoint. A false result or a
	 * missing msg both fail with an empty message. A body that does not parse, or a transport
	 * error, gets the network message instead.
	 */
	public void setResSelect(String userId, String grade, String press,
			String district, final ResponseHandler.setSelectHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("grade", grade);
		params.put("press", press);
		params.put("district", district);
		client.post(
				"http://app.service.example/Weekly/index.php?c=useroperate&a=setResSelect",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (response == null) {
							handler.onSetSelectFailed("");
						} else {
							JSONObject jsonObj = toJson(response);
							if (jsonObj != null) {

								Boolean resCode = false;
								String resMsg = null;
								try {
									resCode = jsonObj.getBoolean("result");
									resMsg = jsonObj.getString("msg");
								} catch (Exception e) {
									e.printStackTrace();
									handler.onSetSelectFailed("");
									return;
								}

								if (resCode) {
									handler.onSetSelectSuccess();
								} else {
									handler.onSetSelectFailed("");
								}
							} else {
								handler.onSetSelectFailed("修改失败，请检查网络");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onSetSelectFailed("修改失败，请检查网络");
					}
				});
	}

	/**
	 * Saves a recording score for a resource by POST; the scoreJosn argument is sent under the key
	 * scoreJson. Outcomes are reported exactly as in setResSelect: empty messages for server
	 * refusals, the network text for unparseable or failed transfers.
	 */
	public void setRecordScore(final String userId, final String resId,
			final String score, String mp3Id, String scoreJosn,
			final ResponseHandler.saveRecordScoreHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("resId", resId);
		params.put("score", score);
		params.put("mp3Id", mp3Id);
		params.put("scoreJson", scoreJosn);
		client.post(
				"http://app.service.example/Weekly/index.php?c=useroperate&a=saveRecordScore",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (response == null) {
							handler.onSaveScoreFailed("");
						} else {
							JSONObject jsonObj = toJson(response);
							if (jsonObj != null) {

								Boolean resCode = false;
								String resMsg = null;
								try {
									resCode = jsonObj.getBoolean("result");
									resMsg = jsonObj.getString("msg");
								} catch (Exception e) {
									e.printStackTrace();
									handler.onSaveScoreFailed("");
									return;
								}
								if (resCode) {
									handler.onSaveScoreSuccess();
								} else {
									handler.onSaveScoreFailed("");
								}
							} else {
								handler.onSaveScoreFailed("修改失败，请检查网络");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onSaveScoreFailed("修改失败，请检查网络");
					}
				});
	}

	/**
	 * Same parsing and callback order as the no-argument getResClassifier, but the URL is built
	 * from grade, district and press. The four lists therefore depend on those values.
	 */
	public void getResClassifier(String grade, String district, String press,
			ResponseHandler.resClassifierResponseHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.classifierUrl(grade, district, press),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (response == null) {
							handler.onFailed("");
						} else {
							JSONObject jsonObj = toJson(response);
							try {
								boolean resultCode = jsonObj
										.getBoolean("resultcode");
								if (!resultCode) {
									handler.onFailed("");
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.onFailed("");
								return;
							}
							try {
								String result = jsonObj.getString("result");
								JSONObject resultObj = toJson(result);

								List<ClassifierInfo> areas = new ArrayList<ClassifierInfo>();
								try {
									JSONArray JA_area = resultObj
											.getJSONArray("district");
									for (int i = 0; i < JA_area.length(); i++) {
										areas.add(new ClassifierInfo(JA_area
												.getString(i), false));
									}
									handler.onAreaSuccess(areas);
								} catch (Exception e) {
									handler.onAreaFailed();
								}
								List<ClassifierInfo> grades = new ArrayList<ClassifierInfo>();
								try {
									JSONArray JA_grade = resultObj
											.getJSONArray("grade");
									for (int i = 0; i < JA_grade.length(); i++) {
										grades.add(new ClassifierInfo(JA_grade
												.getString(i), false));
									}
									handler.onGradeSuccess(grades);
								} catch (Exception e) {
									handler.onGradeFailed();
								}
								List<ClassifierInfo> versions = new ArrayList<ClassifierInfo>();
								try {
									JSONArray JA_ver = resultObj
											.getJSONArray("version");
									for (int i = 0; i < JA_ver.length(); i++) {
										versions.add(new ClassifierInfo(JA_ver
												.getString(i), false));
									}
									handler.onVersionSuccess(versions);
								} catch (Exception e) {
									handler.onVersionFailed();
								}
								List<ClassifierInfo> publishs = new ArrayList<ClassifierInfo>();
								try {
									JSONArray JA_ver = resultObj
											.getJSONArray("press");
									for (int i = 0; i < JA_ver.length(); i++) {
										publishs.add(new ClassifierInfo(JA_ver
												.getString(i), false));
									}
									handler.onPublishSuccess(publishs);
								} catch (Exception e) {
									handler.onPublishFailed();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailed("");
					}
				});
	}

	/**
	 * Submits a phone number with its verification code. On a true result, the first userinfo
	 * element becomes the UserInfo passed to onCommitSuccess. Unlike login, no login type is set
	 * and no collection sync starts. The raw body is printed to standard output before parsing.
	 */
	public void commitVerCode(String phone, String verCode,
			final ResponseHandler.registerPhone2Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.commitVerCode(phone, verCode),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						if (response == null) {
							handler.onCommitFailed("发送失败，没有返回数据");
						} else {
							System.out.println("commitVerCode = " + response);
							JSONObject jsonObj = toJson(response);
							if (jsonObj != null) {

								Boolean resCode = false;
								String resMsg = null;
								try {
									resCode = jsonObj.getBoolean("result");
									resMsg = jsonObj.getString("msg");
								} catch (Exception e) {
									e.printStackTrace();
									handler.onCommitFailed("发送失败，数据解析错误");
									return;
								}
								if (resCode) {
									JSONObject userInfo = null;
									try {
										userInfo = jsonObj.getJSONArray(
												"userinfo").getJSONObject(0);
									} catch (JSONException e) {
										handler.onCommitFailed("发送失败，数据解析错误");
										return;
									}
									UserInfo info = JsonToInfo
											.getUserInfoByJson(userInfo);

									handler.onCommitSuccess(info);
								} else {
									handler.onCommitFailed(resMsg);
								}
							} else {
								handler.onCommitFailed("发送失败，数据解析错误");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onCommitFailed("发送失败，请检查网络");
					}
				});
	}

	/**
	 * obtainCollection looks this manager up by id 1 and casts it to NetworkManager, so this value
	 * has to stay 1.
	 */
	@Override
	public byte managerId() {
		return 1;
	}

	/**
	 * Registers by phone, posting NetworkConfig.registerPhoneData as the field get with an
	 * optional avatar, as register does but with the library's default timeout. Success passes the
	 * server's msg text rather than a UserInfo.
	 */
	public void commitPhone(String username, String phone, String password,
			File file, final ResponseHandler.registerPhoneHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		try {
			params.put("get",
					NetworkConfig.registerPhoneData(username, phone, password));
			if (file != null) {
				params.put("file", file);
			}
		} catch (FileNotFoundException e) {
			handler.onRegisterFailed("文件不存在");
			return;
		}

		client.post(NetworkConfig.commitPhoneUrl(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (response == null) {
							handler.onRegisterFailed("注册失败，没有返回数据");
						} else {
							JSONObject jsonObj = toJson(response);
							if (jsonObj != null) {
								Boolean resCode = false;
								String resMsg = null;
								try {
									resCode = jsonObj.getBoolean("result");
									resMsg = jsonObj.getString("msg");
								} catch (Exception e) {
									e.printStackTrace();
									handler.onRegisterFailed("注册失败，数据解析错误");
									return;
								}
								if (resCode) {
									handler.onRegisterSuccess(resMsg);
								} else {
									handler.onRegisterFailed(resMsg);
								}
							} else {
								handler.onRegisterFailed("注册失败，数据解析错误");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onRegisterFailed("注册失败，请检查网络");
					}
				});
	}

	/**
	 * Asks the server to bind phoneNum to userName. Only result and msg are checked, and msg is
	 * forwarded on refusal.
	 */
	public void bindPhone(String userName, String phoneNum,
			final ResponseHandler.findPhoneHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.bindPhoneUrl(userName, phoneNum),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (response == null) {
							handler.onFailed("发送失败，没有返回数据");
						} else {
							JSONObject jsonObj = toJson(response);
							if (jsonObj != null) {

								Boolean resCode = false;
								String resMsg = null;
								try {
									resCode = jsonObj.getBoolean("result");
									resMsg = jsonObj.getString("msg");
								} catch (Exception e) {
									e.printStackTrace();
									handler.onFailed("发送失败，数据解析错误");
									return;
								}
								if (resCode) {
									handler.onSuccess();
								} else {
									handler.onFailed(resMsg);
								}
							} else {
								handler.onFailed("发送失败，没有返回数据");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailed("发送失败，请检查网络");
					}
				});
	}

	/**
	 * Binds a phone for userId using a check code. Reply handling and handler type are identical
	 * to bindPhone.
	 */
	public void bindPhoneByCheckCode(String userId, String checkCode,
			final ResponseHandler.findPhoneHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.bindPhoneByCheckCodeUrl(userId, checkCode),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (response == null) {
							handler.onFailed("发送失败，没有返回数据");
						} else {
							JSONObject jsonObj = toJson(response);
							if (jsonObj != null) {

								Boolean resCode = false;
								String resMsg = null;
								try {
									resCode = jsonObj.getBoolean("result");
									resMsg = jsonObj.getString("msg");
								} catch (Exception e) {
									e.printStackTrace();
									handler.onFailed("发送失败，数据解析错误");
									return;
								}
								if (resCode) {
									handler.onSuccess();
								} else {
									handler.onFailed(resMsg);
								}
							} else {
								handler.onFailed("发送失败，没有返回数据");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailed("发送失败，请检查网络");
					}
				});
	}

	/**
	 * First step of phone-based password reset: sends the phone number and, on success, passes the
	 * server's userid to the handler. A missing userid is only logged, so onSuccess can receive
	 * null. findStep2 and findStep3 both take a userId argument from the caller.
	 */
	public void findStep1(String phoneNum, final ResponseHandler.verCodeFindHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.commitRestPwd(phoneNum),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (response == null) {
							handler.onFailed("发送失败，没有返回数据");
						} else {
							JSONObject jsonObj = toJson(response);
							if (jsonObj != null) {

								Boolean resCode = false;
								String resMsg = null;
								try {
									resCode = jsonObj.getBoolean("result");
									resMsg = jsonObj.getString("msg");
								} catch (Exception e) {
									e.printStackTrace();
									handler.onFailed("发送失败，数据解析错误");
									return;
								}
								if (resCode) {
									String userId = null;
									try {
										// Reading userid is kept apart from the flag check so a
										// reply lacking it still counts as success.
										userId = jsonObj.getString("userid");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									handler.onSuccess(userId);
								} else {
									handler.onFailed(resMsg);
								}
							} else {
								handler.onFailed("发送失败，没有返回数据");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailed("发送失败，请检查网络");
					}
				});
	}

	/**
	 * Second reset step: checks verCode for userId through the two-argument
	 * NetworkConfig.commitRestPwd. Success carries no data.
	 */
	public void findStep2(String userId, String verCode,
			final ResponseHandler.findPhoneHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.commitRestPwd(userId, verCode),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (response == null) {
							handler.onFailed("发送失败，没有返回数据");
						} else {
							JSONObject jsonObj = toJson(response);
							if (jsonObj != null) {

								Boolean resCode = false;
								String resMsg = null;
								try {
									resCode = jsonObj.getBoolean("result");
									resMsg = jsonObj.getString("msg");
								} catch (Exception e) {
									e.printStackTrace();
									handler.onFailed("发送失败，数据解析错误");
									return;
								}

								if (resCode) {
									handler.onSuccess();
								} else {
									handler.onFailed(resMsg);
								}
							} else {
								handler.onFailed("发送失败，没有返回数据");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailed("发送失败，请检查网络");
					}
				});

	}

	/**
	 * Final reset step: sends userId, the code and the new password through the three-argument
	 * commitRestPwd overload, and reports through the commitRestPwd handler type.
	 */
	public void findStep3(String userId, String codeNum, String newPwd,
			final ResponseHandler.commitRestPwd handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.commitRestPwd(userId, codeNum, newPwd),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (response == null) {
							handler.onCommitFailed("发送失败，没有返回数据");
						} else {
							JSONObject jsonObj = toJson(response);
							if (jsonObj != null) {

								Boolean resCode = false;
								String resMsg = null;
								try {
									resCode = jsonObj.getBoolean("result");
									resMsg = jsonObj.getString("msg");
								} catch (Exception e) {
									e.printStackTrace();
									handler.onCommitFailed("发送失败，数据解析错误");
									return;
								}

								if (resCode) {
									handler.onCommitSuccess();
								} else {
									handler.onCommitFailed(resMsg);
								}
							} else {
								handler.onCommitFailed("发送失败，没有返回数据");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onCommitFailed("发送失败，请检查网络");
					}
				});
	}

	/**
	 * Fetches the user's collected papers. With a true resultcode, the array is cut from the raw
	 * text between the first '[' and the last ']', as in getResourceListById. An empty array is a
	 * success with an empty list, so obtainCollection then inserts nothing. A false resultcode
	 * fails with the bare text error.
	 */
	public void getUserCollection(String userName,
			final ResponseHandler.collectionResponseHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.getCollectionUrl(userName),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (response == null) {
							handler.onFailed("发送失败，没有返回数据");
						} else {
							JSONObject jsonObj = toJson(response);
							if (jsonObj != null) {
								Boolean resCode = false;
								try {
									resCode = jsonObj.getBoolean("resultcode");
								} catch (Exception e) {
									e.printStackTrace();
									handler.onFailed("发送失败，数据解析错误");
									return;
								}
								if (resCode) {
									List<CollectionPaperInfo> collectionList = new ArrayList<CollectionPaperInfo>();
									try {
										// A body without any '[' makes substring throw, which the
										// catch below reports as a parse failure.
										JSONArray jArray = new JSONArray(
												response.substring(
														response.indexOf("["),
														response.lastIndexOf("]") + 1));
										int jArrayLength = jArray.length();
										if (jArrayLength != 0) {
											for (int i = 0; i < jArrayLength; i++) {
												CollectionPaperInfo info = JsonToInfo
														.parseCollectionInfo(jArray
																.getJSONObject(i));
												collectionList.add(info);
											}
											handler.onSuccess(collectionList);
										} else {
											if (!resCode) {
												handler.onFailed("发送失败，数据解析错误");
											} else {
												handler.onSuccess(collectionList);
											}

										}
									} catch (Exception e) {
										e.printStackTrace();
										handler.onFailed("发送失败，数据解析错误");
									}
								} else {
									handler.onFailed("error");
								}

							} else {
								handler.onFailed("发送失败，没有返回数据");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailed("发送失败，请检查网络");
					}
				});
	}

	/**
	 * Removes one paper from the user's collection. Only resultcode is checked, and no server
	 * message is forwarded.
	 */
	public void delCollection(String userName, String paperId,
			final ResponseHandler.findPhoneHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.delCollectionUrl(userName, paperId),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (response == null) {
							handler.onFailed("发送失败，没有返回数据");
						} else {
							JSONObject jsonObj = toJson(response);
							if (jsonObj != null) {

								Boolean b1 = false;
								try {
									b1 = jsonObj.getBoolean("resultcode");
								} catch (Exception e) {
									e.printStackTrace();
									handler.onFailed("发送失败，数据解析错误");
									return;
								}
								if (b1)
									handler.onSuccess();
								else
									handler.onFailed("删除失败");
							} else {
								handler.onFailed("发送失败，没有返回数据");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailed("发送失败，请检查网络");
					}
				});
	}

	/**
	 * Adds a collection entry described by grade, press and area. On success every element of the
	 * bracketed array is parsed but only the last is kept: a reply with three entries delivers the
	 * third, and an empty array delivers null. On refusal the server's msg is forwarded, and a
	 * missing msg becomes a parse failure.
	 */
	public void addCollection(String userName, String grade, String press,
			String area, final ResponseHandler.addCollectionResponseHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.addCollectionUrl(userName, grade, press, area),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (response == null) {
							handler.onFailed("发送失败，没有返回数据");
						} else {
							JSONObject jsonObj = toJson(response);
							if (jsonObj != null) {
                                Boolean b1 = false;
                                try {
                                    b1 = jsonObj.getBoolean("resultcode");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    handler.onFailed("发送失败，数据解析错误");
                                    return;
                                }
								CollectionPaperInfo info = null;
                                if (b1) {
                                    try {
                                        JSONArray jArray = new JSONArray(
                                                response.substring(
                                                        response.indexOf("["),
                                                        response.lastIndexOf("]") + 1));
                                        int jArrayLength = jArray.length();
                                        for (int i = 0; i < jArrayLength; i++) {
                                            info = JsonToInfo
                                                    .parseCollectionInfo(jArray
                                                            .getJSONObject(i));
                                        }
                                        if (info != null)
                                            handler.onSuccess(info);
                                        else
                                            handler.onSuccess(null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        handler.onFailed("发送失败，数据解析错误");
                                    }
                                }else{
                                    String msg = "";
                                    try {
                                        msg= jsonObj.getString("msg");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        handler.onFailed("发送失败，数据解析错误");
                                        return;
                                    }
                                    handler.onFailed(msg);
                                }
							} else {
								handler.onFailed("发送失败，没有返回数据");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailed("发送失败，请检查网络");
					}
				});
	}

	/**
	 * Reads the user's reward counters from the first element of the bracketed array. gold,
	 * credits, totaldate and totaltime are each read in their own try, so a missing key leaves
	 * only that field as the new RewardsInfo had it. An empty array or a false resultcode fails
	 * with an empty message.
	 */
	public void getUserRewards(String user,
			final ResponseHandler.userRewardsResponseHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.userRewardsUrl(user),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (response == null) {
							handler.onFailed("发送失败，没有返回数据");
						} else {
							JSONObject jsonObj = toJson(response);
							if (jsonObj != null) {
								Boolean b1 = false;
								try {
									b1 = jsonObj.getBoolean("resultcode");
								} catch (Exception e) {
									e.printStackTrace();
									handler.onFailed("发送失败，数据解析错误");
									return;
								}
								if (b1) {
									try {
										JSONArray jArray = new JSONArray(
												response.substring(
														response.indexOf("["),
														response.lastIndexOf("]") + 1));
										if (jArray.length() > 0) {
											JSONObject jObj = jArray
													.getJSONObject(0);
											if (jObj == null)
												handler.onFailed("");
											else {
												MyPage.RewardsInfo info = new MyPage.RewardsInfo();
												try {
													info.goldNum = jObj
															.getString("gold");
												} catch (Exception e) {
													e.printStackTrace();
												}
												try {
													info.scoreNum = jObj
															.getString("credits");
												} catch (Exception e) {
													e.printStackTrace();
												}
												try {
													info.daysNum = jObj
															.getString("totaldate");
												} catch (Exception e) {
													e.printStackTrace();
												}
												try {
													info.recordsSecNum = jObj
															.getString("totaltime");
												} catch (Exception e) {
													e.printStackTrace();
												}
												handler.onSuccess(info);
											}
										} else
											handler.onFailed("");
									} catch (Exception e) {
										e.printStackTrace();
										handler.onFailed("发送失败，数据解析错误");
									}
								} else {
									handler.onFailed("");
								}
							} else {
								handler.onFailed("发送失败，没有返回数据");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailed("发送失败，请检查网络");
					}
				});
	}

	/**
	 * Lists papers for the cover screen; actionName picks both the endpoint and the parameters.
	 * getAllPaperRes posts userid and branchOfficeId and accepts an empty uid.
	 * getLatelyExerciseRes and getNewestResource need a non-empty uid and post only that. Any
	 * other action fails at once without a request.
	 */
	public void getCoverResList(String uid, String id, String actionName,
			final ResponseHandler.coverResListHandler handler) {
		String requestUrl = null;
		RequestParams params = null;
		if (actionName.equals("getAllPaperRes")) {
			params = new RequestParams();
			params.put("userid", uid);
			params.put("branchOfficeId", id);
			requestUrl = NetworkConfig.coverResUrl(actionName);
		} else if (actionName.equals("getLatelyExerciseRes")
				|| actionName.equals("getNewestResource")) {
			if (StringUtils.isEmpty(uid)) {
				// NO_LOGIN is delivered synchronously, before any request, so a caller can tell a
				// missing login apart from load errors by comparing this text.
				handler.onFailed("NO_LOGIN");
				return;
			}
			requestUrl = NetworkConfig.coverResUrl(actionName);
			params = new RequestParams("userid", uid);
		} else {
			handler.onFailed("加载失败，没有获取到资源信息");
			return;
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(requestUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (response == null) {
					handler.onFailed("加载失败，没有获取到资源信息");
				} else {
					boolean resultCode = false;
					try {
						// toJson parses the same body twice, here and again for result below; the
						// two parses are independent.
						resultCode = toJson(response).getBoolean("resultcode");
						if (!resultCode) {
							handler.onFailed("加载失败，没有获取到资源信息");
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.onFailed("加载失败，没有获取到资源信息");
						return;
					}
					try {
						String result = toJson(response).getString("result");
						// result is read as text and parsed into an array, so a nested JSON array,
						// which getString returns as its JSON text, works as well as a string of
						// JSON.
						JSONArray jArray = new JSONArray(result);

						List<PaperInfo> resList = new ArrayList<PaperInfo>();
						int length = jArray.length();
						for (int i = 0; i < length; i++) {

							JSONObject obj = jArray.getJSONObject(i);
							PaperInfo paper = new PaperInfo();
							// Every key read with getString is required. One paper missing any of
							// them throws and fails the whole list; only useTime and exercisetime
							// are optional.
							paper.setPaperId(obj.getString("id"));
							paper.setGrade(obj.getString("grade"));
							paper.setDistrict(obj.getString("district"));
							paper.setPress(obj.getString("press"));
							paper.setVersion(obj.getString("version"));
							paper.setAddName(obj.getString("addname"));
							paper.setCover(obj.getString("imageUrl"));
							paper.setBranchOfficeId(obj
									.getString("branchOfficeId"));
							paper.setCreateTime(obj.getString("createtime"));
							paper.setModifyTime(obj.getString("modifytime"));
							paper.setPaperPath(obj.getString("paperPath"));
							paper.setType(obj.getString("type"));

							if (obj.has("useTime")) {
								paper.setReadState(obj
										.getBoolean(("useTime")));
							}
							if (obj.has("exercisetime")) {
								paper.setExerciseTime(obj
										.getString(("exercisetime")));
							}
							resList.add(paper);
						}
						handler.onSuccess(resList, result);
					} catch (Exception e) {
						e.printStackTrace();
						handler.onFailed("加载失败，没有获取到资源信息");
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailed("加载失败，没有获取到资源信息");
			}
		});

	}

	/**
	 * Records that the user worked on paperId by POST to a fixed endpoint. Only resultcode is
	 * checked, and success is reported with an empty string.
	 */
	public void setUserExerciseRes(String uid, String paperId,
			final ResponseHandler.commonHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userid", uid);
		params.put("paperId", paperId);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(
				"http://app.service.example/Weekly/index.php?c=ResourceController&a=setUserExerciseRes",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {

						if (response == null) {
							handler.onFailed("加载失败，没有获取到资源信息");
						} else {
							boolean resultCode = false;
							try {
								resultCode = toJson(response).getBoolean(
										"resultcode");
								if (!resultCode) {
									handler.onFailed("加载失败，没有获取到资源信息");
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.onFailed("加载失败，没有获取到资源信息");
								return;
							}
							handler.onSuccess("");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailed("加载失败，没有获取到资源信息");
					}

				});
	}

	/**
	 * Posts a read-state change for the paper. The body is not parsed, so whatever the server
	 * returns, even a reply with a false flag, goes to onSuccess as is.
	 */
	public void setPaperReadType(String uid, String paperId,
			final ResponseHandler.commonHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userid", uid);
		params.put("paperId", paperId);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(
				"http://app.service.example/Weekly/index.php?c=ResourceController&a=setPaperType",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						handler.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailed("加载失败，没有获取到资源信息");
					}

				});
	}

	/**
	 * Like setUserExerciseRes, but it expects paper data back. userid is sent only when non-empty;
	 * otherwise only paperId is posted. Each bracketed element is parsed and the last one wins,
	 * and an empty array delivers null.
	 */
	public void setUserExerciseResWithPaperInfoReturn(String uid,
			String paperId, final ResponseHandler.paperInfoResponseHandler handler) {
		RequestParams params = new RequestParams();
		if (!StringUtils.isEmpty(uid))
			params.put("userid", uid);
		params.put("paperId", paperId);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(
				"http://app.service.example/Weekly/index.php?c=ResourceController&a=setUserExercisePaperInfo",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						if (response == null) {
							handler.onFailed("加载失败，没有获取到资源信息");
						} else {
							boolean resultCode = false;
							try {
								resultCode = toJson(response).getBoolean(
										"resultcode");
								if (!resultCode) {
									handler.onFailed("加载失败，没有获取到资源信息");
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.onFailed("加载失败，没有获取到资源信息");
								return;
							}
							try {
								JSONArray jArray = new JSONArray(
										response.substring(
												response.indexOf("["),
												response.lastIndexOf("]") + 1));
								int jArrayLength = jArray.length();
								PaperInfo info = null;
								for (int i = 0; i < jArrayLength; i++) {
									info = JsonToInfo.parsePaperInfo(jArray
											.getJSONObject(i));

								}
								if (info != null)
									handler.onSuccess(info);
								else
									handler.onSuccess(null);
							} catch (Exception e) {
								e.printStackTrace();
								handler.onFailed("发送失败，数据解析错误");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailed("加载失败，没有获取到资源信息");
					}

				});
	}

	/**
	 * Fetches a notice text from a fixed endpoint. After a true resultcode, the result string is
	 * passed on unchanged.
	 */
	public void getNoticeMsg(final ResponseHandler.commonHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://app.service.example/Weekly/index.php?c=AdvertisingController&a=getNotice",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						if (response == null) {
							handler.onFailed("加载失败，没有获取到资源信息");
						} else {
							try {
								JSONObject obj = toJson(response);
								boolean resultCode = obj
										.getBoolean("resultcode");
								if (!resultCode) {
									handler.onFailed("加载失败，没有获取到资源信息");
									return;
								} else {
									String msg = obj.getString("result");
									handler.onSuccess(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.onFailed("加载失败，没有获取到资源信息");
								return;
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailed("加载失败，没有获取到资源信息");
					}

				});

	}

	/**
	 * Loads banners from a fixed URL whose query already fixes size and os. Each banner needs
	 * type, imageUrl, action, title and data; one missing key fails the whole list.
	 */
	public void getBannerInfo(final ResponseHandler.bannerHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://app.service.example/Weekly/index.php?c=BannerController&a=getNewBannerInfo&size=214&os=a",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						if (response == null) {
							handler.onFailed("加载失败，没有获取到资源信息");
						} else {
							try {
								JSONObject obj = toJson(response);
								boolean resultCode = obj
										.getBoolean("resultcode");
								if (!resultCode) {
									handler.onFailed("加载失败，没有获取到资源信息");
									return;
								} else {
									JSONArray jArray = obj
											.getJSONArray("result");
									List<BannerInfo> bannerList = new ArrayList<BannerInfo>();
									int length = jArray.length();
									for (int i = 0; i < length; i++) {
										// obj is reused for each element, since the outer object
										// is no longer needed once the array has been taken.
										obj = jArray.getJSONObject(i);
										BannerInfo banner = new BannerInfo();
										banner.setBannerType(obj
												.getString("type"));
										banner.setImageUrl(obj
												.getString("imageUrl"));
										banner.setAction(obj
												.getString("action"));
										banner.setTitle(obj.getString("title"));
										banner.setData(obj.getString("data"));
										bannerList.add(banner);
									}
									handler.onSuccess(bannerList);
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.onFailed("加载失败，没有获取到资源信息");
								return;
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailed("加载失败，没有获取到资源信息");
					}

				});

	}

	/**
	 * Loads one page of forum threads from startIndex, always asking for 10 per page, with fid
	 * passed to the URL builder. On a false resultcode, the server's result text becomes the
	 * failure message.
	 */
	public void getTalkbarThreadsList(String userId, int startIndex,
			String fid, final ResponseHandler.talkbarThreadsResponseHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(
				NetworkConfig.talkbarThreadsUrl(userId, startIndex, 10, fid),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						if (StringUtils.isEmpty(response))
							handler.onFailed("网络君不给力~");
						else {
							try {
								JSONObject obj = toJson(response);
								if (obj.getBoolean("resultcode")) {
									JSONArray jArray = obj
											.getJSONArray("result");
									List<ThreadInfo> threadInfos = new ArrayList<ThreadInfo>();
									int length = jArray.length();
									for (int i = 0; i < length; i++) {
										ThreadInfo tmpInfo = JsonToInfo
												.parseTalkbarThreadInfo(jArray
														.getJSONObject(i));
										threadInfos.add(tmpInfo);
									}
									handler.onSuccess(threadInfos);
								} else {
									handler.onFailed(obj.getString("result"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.onFailed("网络君不给力~");

							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailed("网络君不给力~");
					}
				});
	}

	/**
	 * Searches threads by keywords via POST, sending startIndex as a decimal string; the page size
	 * is left to the server. Parsing matches getTalkbarThreadsList.
	 */
	public void searchThreadsByKeys(String userId, String keyWords,
			int startIndex, final ResponseHandler.talkbarThreadsResponseHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("userid", userId);
		params.put("keys", keyWords);
		params.put("start", String.valueOf(startIndex));
		client.post(
				"http://app.service.example/Weekly/index.php?c=ForumController&a=searchForum",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (StringUtils.isEmpty(response))
							handler.onFailed("网络君不给力~");
						else {
							try {
								JSONObject obj = toJson(response);
								if (obj.getBoolean("resultcode")) {
									JSONArray jArray = obj
											.getJSONArray("result");
									List<ThreadInfo> threadInfos = new ArrayList<ThreadInfo>();
									int length = jArray.length();
									for (int i = 0; i < length; i++) {
										ThreadInfo tmpInfo = JsonToInfo
												.parseTalkbarThreadInfo(jArray
														.getJSONObject(i));
										threadInfos.add(tmpInfo);
									}
									handler.onSuccess(threadInfos);
								} else {
									handler.onFailed(obj.getString("result"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.onFailed("网络君不给力~");

							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailed("网络君不给力~");
					}
				});
	}

	/**
	 * Loads threads tied to the user. The URL is always built with type 0, and the reply must echo
	 * type 0 or it is treated as a failure.
	 */
	public void getMyRelatedThreads(String userId, int startIndex,
			final ResponseHandler.talkbarThreadsResponseHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.myThreadsUrl(userId, 0, startIndex),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (StringUtils.isEmpty(response))
							handler.onFailed("网络君不给力~");
						else {
							try {
								JSONObject obj = toJson(response);
								if (!obj.getBoolean("resultcode")) {
									handler.onFailed(obj.getString("result"));
								} else {
									int mType = obj.getInt("type");
									switch (mType) {
									case 0:
										JSONArray jArray = obj
												.getJSONArray("result");
										List<ThreadInfo> threadInfos = new ArrayList<ThreadInfo>();
										int length = jArray.length();
										for (int i = 0; i < length; i++) {
											ThreadInfo tmpInfo = JsonToInfo
													.parseTalkbarThreadInfo(jArray
															.getJSONObject(i));
											threadInfos.add(tmpInfo);
										}
										handler.onSuccess(threadInfos);
										break;
									default:
										handler.onFailed("网络君不给力~");
										break;
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
								handler.onFailed("网络君不给力~");

							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailed("网络君不给力~");
					}
				});
	}

	/**
	 * Loads the user's reply activity for type 1 or 2. Entries from mainInfos and childInfos are
	 * parsed the same way and put in one list. The list is then sorted by ReplyInfo's natural
	 * ordering, so the two sources end up interleaved rather than grouped. A reply with any other
	 * type fails.
	 */
	public void getMyReplyThreads(String userId, int type, int startIndex,
			final ResponseHandler.talkbarMyThreadsHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.myThreadsUrl(userId, type, startIndex),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (StringUtils.isEmpty(response))
							handler.onFailed("网络君不给力~");
						else {
							try {
								JSONObject obj = toJson(response);
								if (!obj.getBoolean("resultcode")) {
									handler.onFailed(obj.getString("result"));
								} else {
									int mType = obj.getInt("type");
									switch (mType) {
									case 1:
									case 2:
										List<ReplyInfo> replyes = new ArrayList<ReplyInfo>();
										JSONObject result = obj
												.getJSONObject("result");
										JSONArray mainInfo = result
												.getJSONArray("mainInfos");
										for (int i = 0; i < mainInfo.length(); i++) {
											replyes.add(JsonToInfo
													.parseTalkbarMyThreadMainInfos(mainInfo
															.getJSONObject(i)));
										}
										JSONArray childInfo = result
												.getJSONArray("childInfos");
										for (int i = 0; i < childInfo.length(); i++) {
											replyes.add(JsonToInfo
													.parseTalkbarMyThreadMainInfos(childInfo
															.getJSONObject(i)));
										}
										Collections.sort(replyes);
										handler.onSuccess(replyes);
										break;
									default:
										handler.onFailed("网络君不给力~");
										break;
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
								handler.onFailed("网络君不给力~");

							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailed("网络君不给力~");
					}
				});

	}

	/**
	 * Fetches one thread's details from result.threadInfo. A false resultcode gives the all-loaded
	 * message. A null from toJson is caught through the NullPointerException branch and reported
	 * as a network problem.
	 */
	public void getThreadInfoByTid(String uid, String tid,
			final ResponseHandler.getThreadInfoByTid handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.getThreadInfoByTid(uid, tid),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (StringUtils.isEmpty(response))
							handler.onFailed("网络君不给力~");
						else {
							try {
								JSONObject obj = toJson(response);
								boolean resultCode = obj
										.getBoolean("resultcode");
								if (!resultCode)
									handler.onFailed("已全部加载");
								else {
									ThreadInfo info = JsonToInfo
											.parseTalkbarThreadInfo(obj
													.getJSONObject("result")
													.getJSONObject("threadInfo"));
									handler.onSuccess(info);
								}
							} catch (JSONException | NullPointerException e) {
								e.printStackTrace();
								handler.onFailed("网络君不给力~");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailed("网络君不给力~");

					}
				});
	}

	/**
	 * Loads a page of posts for thread tid. Failures carry a code: 1001 for transport errors or
	 * empty or unparseable replies, and 1002 when resultcode is false, shown as all loaded. On
	 * success the handler also gets the reply count, support count and refreshTime from the top
	 * level.
	 */
	public void getTalkbarPostList(String uid, String tid, int startIndex,
			String refreshTime, int num, final ResponseHandler.talkbarPostsResponseHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(
				NetworkConfig.talkbarPostsUrl(uid, tid, startIndex,
						refreshTime, num), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (StringUtils.isEmpty(response))
							handler.onFailed("网络君不给力~", 1001);
						else {
							try {
								JSONObject obj = toJson(response);
								if (obj.getBoolean("resultcode")) {
									// optString gives an empty string when refreshTime is absent,
									// and replies and support default to 0, so only result is
									// required at this level.
									String refresh = obj
											.optString("refreshTime");
									int reply = 0;
									if (obj.has("replies")) {
										reply = obj.getInt("replies");
									}
									int supNum = 0;
									if (obj.has("support")) {
										supNum = obj.getInt("support");
									}
									JSONArray jArray = obj
											.getJSONArray("result");
									List<PostInfo> postInfos = new ArrayList<PostInfo>();
									int length = jArray.length();
									for (int i = 0; i < length; i++) {
										PostInfo pInfo = JsonToInfo
												.parseTalkbarPostInfo(jArray
														.getJSONObject(i));
										postInfos.add(pInfo);
									}
									handler.onSuccess(postInfos, reply, supNum,
											refresh);
								} else {
									handler.onFailed("已全部加载", 1002);
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.onFailed("网络君不给力~", 1001);

							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {

						handler.onFailed("网络君不给力~", 1001);
					}
				});
	}

	/**
	 * Sends a like for post pid in thread tid. The reply body goes to onSuccess unparsed, and on
	 * failure the library's content text is forwarded as is.
	 */
	public void addSupport(String uid, String tid, String pid,
			String toUserId, final ResponseHandler.commonHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.talkbarAddSupportUrl(uid, pid, tid, toUserId),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
							handler.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailed(content);
					}
				});

	}

	/**
	 * Deletes post pid of thread tid. As in addSupport, the body is not checked, so the caller has
	 * to interpret it.
	 */
	public void delTie(String uid, String tid, String pid,
			final ResponseHandler.commonHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.talkbarDeleteUrl(uid, pid, tid),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
							handler.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailed(content);
					}
				});

	}

	/**
	 * Polls for new forum messages and turns the integer result into the string true or false: 3
	 * gives true, 0 gives false.
	 */
	public void checkTalkbarMsg(String uid, final ResponseHandler.commonHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.talkBarNewMsgUrl(uid),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (StringUtils.isEmpty(response)) {
							handler.onFailed("");
						} else {
							try {
								JSONObject obj = toJson(response);
								if (!obj.getBoolean("resultcode")) {
									handler.onFailed("");
								} else {
									int hasNew = obj.getInt("result");
									if (hasNew > 0) {
										handler.onSuccess("true");
									} else {
										handler.onSuccess("false");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.onFailed("");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailed(content);
					}
				});
	}

	/**
	 * Asks whether a newer app build exists for versionCode and sdkVersion. The failure code
	 * separates the outcomes: 0 for no update or any parse problem, and 1 for a transport error
	 * with the library's content as text.
	 */
	public void checkUpdate(int versionCode, int sdkVersion, String userId,
			final ResponseHandler.checkUpdateResponseHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.checkUpdateUrl(versionCode, sdkVersion,
				userId), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (StringUtils.isEmpty(response))
					handler.onFailed(0, "no new updated");
				else {
					boolean resultCode = false;
					JSONObject obj = null;
					try {
						obj = toJson(response);
						// A null from toJson throws here and is only logged, leaving resultCode
						// false. The else branch that reads obj is therefore reached only when obj
						// was parsed.
						resultCode = obj.getBoolean("resultcode");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!resultCode) {
						handler.onFailed(0, "no new updated");
					} else {
						try {
							// result is parsed as its own object before JsonToInfo.parseUpdateIndo
							// builds the UpdateInfo. Any failure there reports code 0.
							JSONObject updateObj = toJson(obj
									.getString("result"));
							UpdateInfo info = JsonToInfo
									.parseUpdateIndo(updateObj);
							handler.onSuccess(info);
						} catch (Exception e) {
							handler.onFailed(0, "no new update");
						}

					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailed(1, content);
			}
		});

	}

	/**
	 * Looks up papers for a resource id and parses them just as getCoverResList does, with the
	 * same required keys. It delivers the list together with the raw result text.
	 */
	public void getPaperInfoByResId(String resId,
			final ResponseHandler.coverResListHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.paperUrlByresId(resId),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (response == null) {
							handler.onFailed("加载失败，没有获取到资源信息");
						} else {
							boolean resultCode = false;
							try {
								resultCode = toJson(response).getBoolean(
										"resultcode");
								if (!resultCode) {
									handler.onFailed("加载失败，没有获取到资源信息");
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.onFailed("加载失败，没有获取到资源信息");
								return;
							}
							try {
								String result = toJson(response).getString(
										"result");
								JSONArray jArray = new JSONArray(result);

								List<PaperInfo> resList = new ArrayList<PaperInfo>();
								int length = jArray.length();
								for (int i = 0; i < length; i++) {

									JSONObject obj = jArray.getJSONObject(i);
									PaperInfo paper = new PaperInfo();
									paper.setPaperId(obj.getString("id"));
									paper.setGrade(obj.getString("grade"));
									paper.setDistrict(obj.getString("district"));
									paper.setPress(obj.getString("press"));
									paper.setVersion(obj.getString("version"));
									paper.setAddName(obj.getString("addname"));
									paper.setCover(obj.getString("imageUrl"));
									paper.setBranchOfficeId(obj
											.getString("branchOfficeId"));
									paper.setCreateTime(obj
											.getString("createtime"));
									paper.setModifyTime(obj
											.getString("modifytime"));
									paper.setPaperPath(obj
											.getString("paperPath"));
									paper.setType(obj.getString("type"));

									if (obj.has("useTime")) {
										paper.setReadState(obj
												.getBoolean(("useTime")));
									}
									if (obj.has("exercisetime")) {
										paper.setExerciseTime(obj
												.getString(("exercisetime")));
									}
									resList.add(paper);
								}
								handler.onSuccess(resList, result);
							} catch (Exception e) {
								e.printStackTrace();
								handler.onFailed("加载失败，没有获取到资源信息");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailed("加载失败，没有获取到资源信息");
					}
				});
	}

	/**
	 * Gets the newest splash image path for the given screen height. The result value is itself
	 * parsed as JSON, and its imagePath is delivered. An unparseable outer body or inner result
	 * fails with an empty message.
	 */
	public void getNewestSplashPic(int screenHeight,
			final ResponseHandler.commonHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.splashUrl(screenHeight),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						JSONObject jObj = toJson(response);
						if (jObj == null) {
							handler.onFailed("");
							return;
						} else {
							try {
								JSONObject str = toJson(jObj
										.getString("result"));
								String splashUrl = str.getString("imagePath");
								handler.onSuccess(splashUrl);
							} catch (JSONException | NullPointerException e) {
								handler.onFailed("");
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailed(content);

					}
				});
	}

	/**
	 * Lists plugins offered by the server. Each field is read with optString or optInt, so missing
	 * keys become empty strings or 0 rather than failures. Only a bad top-level body, a false
	 * resultcode or a malformed result array fails, and an empty array gives success with an empty
	 * list.
	 */
	public void getPluginsOnServer(final ResponseHandler.pluginsResponseHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.allPluginsUrl(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						List<WeeklyPluginInfo> infos = new ArrayList<WeeklyPluginInfo>();
						try {
							JSONObject jObj = toJson(response);
							if (jObj == null) {
								handler.onFailed("");
								return;
							} else {
								boolean resultCode = jObj
										.getBoolean("resultcode");
								if (!resultCode) {
									handler.onFailed("");
									return;
								} else {
									String result = jObj.getString("result");
									JSONArray jArray = new JSONArray(result);
									int length = jArray.length();
									for (int i = 0; i < length; i++) {
										JSONObject obj = jArray
												.getJSONObject(i);
										WeeklyPluginInfo plugInfo = new WeeklyPluginInfo();
										plugInfo.setApkFileName(obj
												.optString("fileName"));
										plugInfo.setDescription(obj
												.optString("description"));
										plugInfo.setDownUrl(obj
												.optString("url"));
										plugInfo.setMd5(obj.optString("md5"));
										plugInfo.setMetadata(obj
												.optString("metaData"));
										plugInfo.setPluginName(obj
												.optString("modName"));
										plugInfo.setPluginVersion(obj
												.optString("modVersion"));
										plugInfo.setVersionCode(obj
												.optInt("versionCode"));
										
										infos.add(plugInfo);
									}

								}
							}
						} catch (JSONException e) {
							handler.onFailed("");
							return;
						}

						handler.onSuccess(infos);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailed(content);
					}
				});

	}
	
	/**
	 * Syncs the server-side collection into the local userCollection table after a login or OAuth
	 * success. Rows are fetched for userId but inserted under UserInfo.getInstance().getUserId().
	 * A failed fetch is ignored, so the table simply keeps what it had.
	 */
	private void obtainCollection(String userId) {
		// The flag defaults to true, so the first run clears the table and then stores false;
		// later logins skip the clear and only insert.
		boolean isOldVersion = PreferencesUtil.getBoolean("key_has_more_than_one_collection", true);
		// Manager id 2 is cast to DBManager to reach the table. The clear runs before the flag is
		// written, so if the process stops in between, the clear runs again next time.
		if(isOldVersion){
			((UserCollectionTableManager)((DBManager)AppEngine.getInstance().getManager((byte) 2)).getTableManager("userCollection")).clear();
			PreferencesUtil.commit("key_has_more_than_one_collection", Boolean.valueOf(false));
		}
		((NetworkManager) AppEngine.getInstance().getManager(
				(byte) 1)).getUserCollection(userId,
				(new ResponseHandler.collectionResponseHandler() {

					@Override
					public void onSuccess(List<CollectionPaperInfo> infos) {
						// Rows are inserted one by one inside the callback; an empty list inserts
						// nothing.
						for (CollectionPaperInfo info : infos) {
							((UserCollectionTableManager) ((DBManager) AppEngine
									.getInstance().getManager((byte) 2))
									.getTableManager("userCollection"))
									.insertPaper(UserInfo.getInstance()
											.getUserId(), info);
						}

					}

					@Override
					public void onFailed(String msg) {

					}

				}));
	}
	
	/**
	 * Loads all book descriptions from a fixed endpoint and parses each element with
	 * JsonToInfo.parseBookInfo. A null from toJson is caught through the NullPointerException
	 * branch and reported as a parse error, like a malformed array.
	 */
	public void getBookList(final ResponseHandler.BookListResponseHandler handler){
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://app.service.example/Weekly/index.php?c=BookResourceController&a=aGetAllBookInfos", new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
				List<BookInfo> infos = new ArrayList<BookInfo>();
				try {
					JSONObject jObj = toJson(response);
					boolean resultCode = jObj.getBoolean("resultcode");
					if (!resultCode) {
						handler.onFailed("");
						return;
					} else {
						String result = jObj.getString("result");
						JSONArray jArray = new JSONArray(result);
						int length = jArray.length();
						for (int i = 0; i < length; i++) {
							BookInfo bookInfo = JsonToInfo.parseBookInfo(jArray.getJSONObject(i));
							infos.add(bookInfo);
						}
					}
				} catch (JSONException | NullPointerException e) {
					handler.onFailed("数据解析错误！");
					return;
				}
				handler.onSuccess(infos);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailed(content);
				
			}
			
		});
	}
	
	/**
	 * Loads the resources of one book. The raw result text is stored in the bookResJson table
	 * under bookId before parsing, so the cache is written even if parsing then fails.
	 */
	public void getBookResList(final String bookId,  final ResponseHandler.BookResListResponseHandler handler){
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.bookResUrlById(bookId), new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
				List<BookResourceInfo> infos = new ArrayList<BookResourceInfo>();
				try {
					JSONObject jObj = toJson(response);
					boolean resultCode = jObj.getBoolean("resultcode");
					if (!resultCode) {
						handler.onFailed("");
						return;
					} else {
						String result = jObj.getString("result");
						((BookResTableManager)((DBManager)AppEngine
								.getInstance().getManager((byte) 2)).getTableManager("bookResJson")).addResJson(bookId, result);
						JSONArray jArray = new JSONArray(result);
						int length = jArray.length();
						for (int i = 0; i < length; i++) {
							BookResourceInfo bookResInfo = (BookResourceInfo) JsonToInfo.parseBookResInfo(jArray.getJSONObject(i));
							infos.add(bookResInfo);
						}
					}
				} catch (JSONException | NullPointerException e) {
					handler.onFailed("数据解析错误！");
					return;
				}
				handler.onSuccess(infos);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailed(content);
			}
			
		});
	}
	
	/**
	 * Loads forum labels for fid, following the same flow as getBookList with parseLabelInfo for
	 * each element.
	 */
	public void getLabelList(String fid, final ResponseHandler.LabelListResponseHandler handler){
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.labelUrlByPid(fid), new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
				List<LabelInfo> infos = new ArrayList<LabelInfo>();
				try {
					JSONObject jObj = toJson(response);
					boolean resultCode = jObj.getBoolean("resultcode");
					if (!resultCode) {
						handler.onFailed("");
						return;
					} else {
						String result = jObj.getString("result");
						JSONArray jArray = new JSONArray(result);
						int length = jArray.length();
						for (int i = 0; i < length; i++) {
							LabelInfo labelInfo = JsonToInfo.parseLabelInfo(jArray.getJSONObject(i));
							infos.add(labelInfo);
						}
					}
				} catch (JSONException | NullPointerException e) {
					handler.onFailed("数据解析错误！");
					return;
				}
				handler.onSuccess(infos);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				
				handler.onFailed(content);
			}
			
		});
	}
	
	/**
	 * Lists mock-exam branches. optBoolean treats a missing resultcode as false, and the server's
	 * msg, or an empty string when absent, is then forwarded. An empty result array is a failure
	 * rather than an empty success. Each branch takes id and name, which default to empty strings.
	 */
	public void getExamBranchList(final ResponseHandler.commonListHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://app.service.example/Weekly/index.php?c=ExamResourceController&a=aGetExamBranchInfos";
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {

				JSONObject jObj = toJson(response);
				if (jObj == null) {
					handler.onFailed("");
					return;
				} else {
					boolean resultCode = jObj.optBoolean("resultcode");
					if (!resultCode) {
						handler.onFailed(jObj.optString("msg"));
						return;
					} else {
						List<SimExamAreaInfo.SimExamBranchInfo> list = new ArrayList<SimExamAreaInfo.SimExamBranchInfo>();
						try {
							JSONArray jArrays = jObj.getJSONArray("result");
							if (jArrays == null || jArrays.length() == 0) {
								handler.onFailed("");
								return;
							}

							for (int i = 0; i < jArrays.length(); i++) {
								SimExamAreaInfo.SimExamBranchInfo branch = new SimExamAreaInfo.SimExamBranchInfo();
								JSONObject o;
								o = jArrays.getJSONObject(i);
								branch.examBranchID = o.optString("id");
								branch.examBranchName = o.optString("name");
								list.add(branch);
							}
						} catch (JSONException e) {
							handler.onFailed("");
							e.printStackTrace();
							return;
						}
						handler.onSuccess(list);
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailed(content);
			}

		});
	}
	
	
	/**
	 * Lists the mock exams of one branch, with the same success and failure rules as
	 * getExamBranchList. Fields map by JSON key: resource_path becomes mUrlPrefix and examName
	 * becomes mPaperVersion. The integer type defaults to 0 when absent.
	 */
	public void getBranchSimExamList(String examBranchID,final ResponseHandler.commonListHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(NetworkConfig.simExamListUrlByBranchId(examBranchID), new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String response) {

				JSONObject jObj = toJson(response);
				if (jObj == null) {
					handler.onFailed("");
					return;
				} else {
					boolean resultCode = jObj.optBoolean("resultcode");
					if (!resultCode) {
						handler.onFailed(jObj.optString("msg"));
						return;
					} else {
						List<SimexamResourceInfo> list = new ArrayList<SimexamResourceInfo>();
						try {
							JSONArray jArrays = jObj.getJSONArray("result");
							if (jArrays == null || jArrays.length() == 0) {
								handler.onFailed("");
								return;
							}

							for (int i = 0; i < jArrays.length(); i++) {
								SimexamResourceInfo res = new SimexamResourceInfo();
								JSONObject o;
								o = jArrays.getJSONObject(i);
								res.mResId = o.optString("resId");
								res.mResName = o.optString("resourceName");
								res.mUrlPrefix = o
										.optString("resource_path");
								res.mPaperId = o.optString("examId");
								res.mPaperVersion = o
										.optString("examName");
								res.mCreateTime = o.optString("createTime");
								res.mModifyTime = o.optString("modifyTime");
								res.mokaoType = o.optInt("type");
								list.add(res);
							}
						} catch (JSONException e) {
							handler.onFailed("");
							return;
						}
						handler.onSuccess(list);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailed(content);
			}
		});
	}
	
	/**
	 * Loads hot-topic reading lists from a fixed URL that starts at 0. Entries for which
	 * parseReadListInfo returns null are skipped, so the list can be shorter than the array. An
	 * empty array still fails.
	 */
	public void getHottopicList(final ResponseHandler.commonListHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://app.service.example/Weekly/index.php?c=HotTopicController&a=getHotTopicAllRes&start=0";
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {

				JSONObject jObj = toJson(response);
				if (jObj == null) {
					handler.onFailed("");
					return;
				} else {
					boolean resultCode = jObj.optBoolean("resultcode");
					if (!resultCode) {
						handler.onFailed(jObj.optString("msg"));
						return;
					} else {
						List<ReadListInfo> list = new ArrayList<ReadListInfo>();
						try {
							JSONArray jArrays = jObj.getJSONArray("result");
							if (jArrays == null || jArrays.length() == 0) {
								handler.onFailed("");
								return;
							}

							for (int i = 0; i < jArrays.length(); i++) {
								JSONObject o;
								o = jArrays.getJSONObject(i);
								ReadListInfo info = JsonToInfo.parseReadListInfo(o);
								if(info!=null)
									list.add(info);
							}
						} catch (JSONException e) {
							handler.onFailed("");
							return;
						}
						handler.onSuccess(list);
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailed(content);
			}

		});
	}
	
	/**
	 * Fetches the current activity push. A missing result gives an empty string, which fails to
	 * parse and is reported as failure. Otherwise id, imageUrl and actionUrl are each set in their
	 * own try, so a missing or non-numeric id leaves only that field unset and success is still
	 * reported.
	 */
	public void getActivityInfo(final ResponseHandler.ActInfoResponseHandler handler){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://app.service.example/Weekly/index.php?c=ActionController&a=getActionPush&os=a";
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				JSONObject jObj = toJson(response);
				if (jObj == null) {
					handler.onFailed("");
					return;
				} else {
					boolean resultCode = jObj.optBoolean("resultcode");
					if (!resultCode) {
						handler.onFailed(jObj.optString("msg"));
						return;
					} else {
						ActivityInfo mInfo = new ActivityInfo();
						JSONObject jo = null;
						try {
							jo = new JSONObject(jObj.optString("result"));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if (jo == null) {
							handler.onFailed("");
							return;
						} else {
							try{
								mInfo.setActId(Integer.parseInt(jo
										.getString("id")));
							}
							catch(Exception e){
								e.printStackTrace();
							}
							try{
								mInfo.setImageURL(jo
										.getString("imageUrl"));
							}
							catch(Exception e){
								e.printStackTrace();
							}
							try{
								mInfo.setActURL(jo.getString("actionUrl"));
							}
							catch(Exception e){
								e.printStackTrace();
							}
						}

						handler.onSuccess(mInfo);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailed(content);
			}
		});
	}
}

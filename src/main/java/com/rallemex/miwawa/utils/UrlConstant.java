/*
 * Central list of server endpoint addresses, each built by appending a path to BASE_URL except
 * RALLEMEX_URL. Several constants resolve to the same string, such as the search.json and save
 * endpoints, so they differ only in name.
 */
package com.rallemex.miwawa.utils;

public class UrlConstant {
	 /**
	  * The server root can be overridden by the miwawa.server system property. Every constant
	  * below is computed from it once, when the class is first initialized, so changing the
	  * property later has no effect on them.
	  */
	 public static final String BASE_URL = System.getProperty("miwawa.server", "http://203.0.113.10:8080/miwawa");
	 /**
	  * Unlike the others, this field is not final and can be reassigned at runtime.
	  */
	 public static String UPDATE_URL = BASE_URL + "/download/version_config.json";
     public static final String PARENT_LOGIN = BASE_URL + "/app/member/login";
     public static final String PARENT_UPDATE_PSW = BASE_URL + "/app/member/updatePassword";
     public static final String PARENT_MSG_LIST_URL = BASE_URL
	     + "/default/app/search.json";
     public static final String PARENT_SESSIONS_URL = BASE_URL
	     + "/default/app/parentSessions";
	 public static final String REGIST_PARENT = BASE_URL + "/app/member/regist";
	 public static final String SIGN_URL = BASE_URL + "/app/course";
	 public static final String BANNER_URL = BASE_URL
	     + "/default/app/search.json";
	 public static final String COURSE_URL = BASE_URL
		 + "/content/app/home/course.html";
	 public static final String BRAND_URL = BASE_URL + "/content/app/home/brand.html";
	 public static final String EDUCATION_URL = BASE_URL
		 + "/content/app/home/education.html";
	 public static final String ARTICLE_DETAIL = BASE_URL + "/app/article/detail";
	 public static final String COLLECTHISTORY_URL = BASE_URL
		 + "/default/app/save";
	 public static final String GET_USER_INFO = BASE_URL
		 + "/default/app/search.json";
     public static final String COMMENTHISTORY_URL = BASE_URL + "/default/app/save";
     public static final String THUMBHISTORY_URL = BASE_URL + "/default/app/save";
     /**
      * The only address not derived from BASE_URL, so the system property does not affect it.
      */
     public static final String RALLEMEX_URL = "http://www.company-site.example/comingsoon/index.html";
    public static final String SEND_MSG_URL = BASE_URL + "/default/app/save";
    public static final String TEACHER_MSG_LIST_URL = BASE_URL
	     + "/default/app/search.json";
	 public static final String TEACHER_SESSIONS_URL = BASE_URL
	     + "/default/app/teacherSessions";
	 public static final String TEACHER_LOGIN = BASE_URL + "/app/teacher/login";
	 public static final String TEACHER_UPDATE_PSW = BASE_URL + "/app/teacher/updatePassword";
	 public static final String PIC_UPLOAD = BASE_URL + "/default/app/file/upload";
	 public static final String USER_INFO_UPDATE = BASE_URL + "/app/member/update";
	 public static final String REMOVE_NEWS_URL = BASE_URL + "/default/app/remove";
	 public static final String EDIT_NEWS_URL = BASE_URL + "/default/app/save";

}

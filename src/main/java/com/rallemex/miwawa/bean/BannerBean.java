/*
 * Result holder for a success flag and a page of banner rows. Each row pairs a banner image path
 * with a content path, plus an id and status strings. The key names shown in the doc comments are
 * the ones the fields must match.
 */
package com.rallemex.miwawa.bean;

import java.util.List;

public class BannerBean {

	/**
	 * data : {"total":"0","rows":[{"bannerUrl":"/META-INF/MANIFEST.MF","contentUrl":"/META-INF/MANIFEST.MF","id":"402880e745fb00cb0145fb01c7630002","invalid":"0","status":"0"}]}
	 * success : true
	 */

	public Data data;
	public Boolean success;

	public class Data {
		/**
		 * total : 0
		 * rows : [{"bannerUrl":"/META-INF/MANIFEST.MF","contentUrl":"/META-INF/MANIFEST.MF","id":"402880e745fb00cb0145fb01c7630002","invalid":"0","status":"0"}]
		 */

		public String total;
		/**
		 * Example rows in the doc comment above show the shape each entry takes.
		 */
		public List<Rows> rows;

		public class Rows {
			/**
			 * bannerUrl : /META-INF/MANIFEST.MF
			 * contentUrl : /META-INF/MANIFEST.MF
			 * id : 402880e745fb00cb0145fb01c7630002
			 * invalid : 0
			 * status : 0
			 */

			public String bannerUrl;
			public String contentUrl;
			public String id;
			public String invalid;
			public String status;
		}
	}
}

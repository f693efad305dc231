/*
 * Holds the fields of one Amazon Drive node as parsed from its JSON, for the client and its
 * entries to read.
 */
package com.fenlerel.amazon;

import org.json.JSONException;
import org.json.JSONObject;

 final public class AmazonDriveItem {
	/**
	 * Size, MIME type and extension of a file node. Only FILE nodes carry it.
	 */
	public static final class ContentProperties {
		public long size;
		public String contentType;
		public String extension;

		protected ContentProperties() {
		}

		public static ContentProperties fromJson(JSONObject json) throws JSONException {
			ContentProperties result = new ContentProperties();
			result.size = json.getLong("size");
			result.contentType = json.getString("contentType");
			result.extension = json.getString("extension");
			return result;
		}

		@Override
		public String toString() {
			return "content(" + size + "; " + contentType + "; " + extension + ");";
		}
	}

	String itemId;
	String itemName;
	String kind;
	String modifiedDate;
	String status;
	ContentProperties contentProperties;

	protected AmazonDriveItem() {}

	@Override
	public String toString() {
		return String.format("file(%s; %s; %s; %s; %s)", this.itemId, this.itemName, this.kind, this.modifiedDate, this.contentProperties);
	}

	/**
	 * Every key is read with getString, getLong or getJSONObject and is therefore required. A
	 * missing id, name, kind, modifiedDate or status throws JSONException, as does a FILE node
	 * without a complete contentProperties object. Other kinds, such as FOLDER, leave
	 * contentProperties null.
	 */
	public static AmazonDriveItem fromJson(JSONObject json) throws JSONException {
		AmazonDriveItem result = new AmazonDriveItem();
		result.itemId = json.getString("id");
		result.itemName = json.getString("name");
		result.kind = json.getString("kind");
		result.modifiedDate = json.getString("modifiedDate");
		result.status = json.getString("status");
		if ("FILE".equals(result.kind)) {
			JSONObject contentPropertiesObject = json.getJSONObject("contentProperties");
			result.contentProperties = ContentProperties.fromJson(contentPropertiesObject);
		}

		return result;
	}
}

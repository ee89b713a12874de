/*
 * Turns JSON into a list of Menu entries, each copied field by field from one JSON object. The set
 * and setSolo variants differ only in where they find those objects: an array under one key,
 * arrays under several keys, an object two keys deep, or the given object itself. Each variant
 * first replaces menuList with a new empty list, so a null input leaves an empty list, never old
 * entries.
 */
package com.mivatra.main.model.menu;

import com.mivatra.main.model.ForJsonObject;
import com.mivatra.main.util.EventTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuData extends ForJsonObject {
	/**
	 * One menu entry; divide is forced to false by both set methods when the JSON gives none, so
	 * callers can unbox it.
	 */
	public static class Menu extends ForJsonObject {
		public String id;
		public String page_title;
		public String selector;
		public String talk_text;
		public String page_url;
		public Boolean divide;
		public String banner_image_link;
		public String menu_image_url;
		public String area;
		public String elementID;
		public Menu apply(String area) {
			this.area = area;
			return this;
		}
		/**
		 * Prefers menu_image_url and falls back to banner_image_link only when it is null, so an
		 * entry with both shows menu_image_url.
		 */
		public String getImageUrl() {
			if (menu_image_url != null)
				return menu_image_url;
			else
				return banner_image_link;
		}
		/**
		 * Leaves area untouched; the JSON key image_url lands in menu_image_url, and optString
		 * makes a missing elementID the empty string rather than null.
		 */
		Menu set(JSONObject json) {
			id = getString(json, "id");
			page_title = getString(json, "page_title");
			selector = getString(json, "selector");
			talk_text = getString(json, "talk_text");
			page_url = getString(json, "page_url");
			divide = getBoolean(json, "divide");
			banner_image_link = getString(json, "banner_image_link");
			menu_image_url = getString(json, "image_url");
			elementID = json.optString("elementID");
			if (divide == null) {
				divide = false;
			}
			return this;
		}
		/**
		 * Same copy as set(JSONObject), but it also records area and logs area and page title;
		 * setObjArray uses it to tag each entry with its source key.
		 */
		public Menu set(JSONObject json, String area) {
			id = getString(json, "id");
			page_title = getString(json, "page_title");
			selector = getString(json, "selector");
			talk_text = getString(json, "talk_text");
			page_url = getString(json, "page_url");
			divide = getBoolean(json, "divide");
			banner_image_link = getString(json, "banner_image_link");
			this.area = area;
			menu_image_url = getString(json, "image_url");
			elementID = json.optString("elementID");
			if (divide == null) {
				divide = false;
			}
			EventTracker.getInstance().logEvent("Menu Set: area: " + area + " pageTitle: " + page_title);
			return this;
		}

		/**
		 * Changes only the navigation fields; id, images and area stay as they were.
		 */
		public Menu apply(String _selector, String _page_url, String _page_title){
			selector = _selector;
			page_url =_page_url;
			page_title = _page_title;
			return this;
		}
	}
	public ArrayList<Menu> menuList = null;

	/**
	 * Builds one Menu per array element, in order; for {"others": [a, b]} with key "others",
	 * menuList ends with two entries.
	 */
	public MenuData set(JSONObject json, String key) {
		menuList = new ArrayList<>();
		if (json == null) {
			return this;
		}
		JSONArray others = getArray(json, key);
		if (others == null) {
			return this;
		}
		for (int i = 0; i < others.length(); i++) {
			JSONObject obj = getObject(others, i);
			menuList.add(new Menu().set(obj));
		}
		return this;
	}

	/**
	 * Appends key by key, so with keys {"prepare", "spectate"} the prepare entries come first,
	 * each with area "prepare"; a key whose array is null is skipped.
	 */
	MenuData setObjArray(JSONObject json, String[] keys) {
		menuList = new ArrayList<>();
		if (json == null) {
			return this;
		}
		for (String key : keys) {
			JSONArray others = getArray(json, key);
			if (others == null) {
				continue;
			}
			for (int i = 0; i < others.length(); i++) {
				JSONObject obj = getObject(others, i);
				menuList.add(new Menu().set(obj, key));
			}
		}
		return this;
	}

	MenuData setSolo(JSONObject json) {
		menuList = new ArrayList<>();
		if (json == null) {
			return this;
		}
		menuList.add(new Menu().set(json));
		return this;
	}

	MenuData setSolo(JSONObject json, String key1, String key2) {
		menuList = new ArrayList<>();
		if (json == null) {
			return this;
		}
		JSONObject parent1 = getObject(json, key1);
		JSONObject content = getObject(parent1, key2);
		menuList.add(new Menu().set(content));
		return this;
	}

	/**
	 * Reads the array at key2 inside the object at key1; the delegated set starts its own fresh
	 * list.
	 */
	MenuData set(JSONObject json, String key1, String key2) {
		menuList = new ArrayList<>();
		if (json == null) {
			return this;
		}
		JSONObject parent = getObject(json, key1);
		return set(parent, key2);
	}
}

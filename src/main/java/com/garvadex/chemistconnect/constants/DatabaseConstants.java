/*
 * Two groups of names for local SQLite storage. The plain names, such as MESSAGES_NAME, are what
 * NotificationAdapterDB passes to openOrCreateDatabase. The names ending in _table, such as
 * TABLE_MESSAGES, are what it creates and queries inside that database.
 */
package com.garvadex.chemistconnect.constants;

public interface DatabaseConstants {
	public static final String PINCODES_NAME = "pincodes";
	public static final String MESSAGES_NAME = "messages";
	public static final String NEWSFEED_NAME = "newsfeed";
	public static final String BONUSINFO_NAME = "bonusinfo";
	public static final String BONUSINFONEW_NAME = "bonusinfonew";
	public static final String KNOWLEDGE_NAME = "knowledge";
	public static final String DEALERLIST_NAME = "dealerlist";
	public static final String BRANDINDEX_NAME = "brandindex";

	public static final String TABLE_PINCODES = "pincodes_table";
	public static final String TABLE_MESSAGES = "messages_table";
	public static final String TABLE_NEWS = "news_table";
	public static final String TABLE_BONUSINFO = "bonusinfo_table";
	public static final String TABLE_BONUSINFONEW = "bonusinfonew_table";
	/**
	 * Of the tables, only this one has no matching plain name in the first group.
	 */
	public static final String TABLE_BONUSINFOSTATUS = "bonusinfostatus_table";
	public static final String TABLE_KNOWLEDGE = "knowledge_table";
	public static final String TABLE_DEALERLIST = "dealerlist_table";
	public static final String TABLE_BRANDINDEX = "brandindex_table";

}

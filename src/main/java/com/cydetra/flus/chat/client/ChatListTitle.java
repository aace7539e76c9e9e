/*
 * Groups chat list rows under one section title; the title starts empty and the list stays null
 * until setDatas is called.
 */
package com.cydetra.flus.chat.client;

import java.util.List;

public class ChatListTitle {
	
	public String title = "";
	public List<ChatListData> datas;

	public void setTitle(String title) 
	{
		this.title = title;
	}

	public void setDatas(List<ChatListData> listData) {
		this.datas = listData;
	}

	public String getTitle() 
	{
		return title;
	}

	public List<ChatListData> getItems() 
	{
		return datas;
	}

}

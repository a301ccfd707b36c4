/*
 * Holds one translation result: the translated text, its phonetics, and ListItem entries appended
 * one at a time in order.
 */
package com.zalnotor.items;

import java.util.ArrayList;
import java.util.List;

public class TranslationResponse {
	private String translatedText;
	private String phoneticsText;
	private List<ListItem> listItems=new ArrayList<ListItem>();
	public String getTranslatedText() {
		return translatedText;
	}
	public void setTranslatedText(String translatedText) {
		this.translatedText = translatedText;
	}
	public String getPhoneticsText() {
		return phoneticsText;
	}
	public void setPhoneticsText(String phoneticsText) {
		this.phoneticsText = phoneticsText;
	}
	public void addListItem(ListItem listItem) {
		this.listItems.add(listItem);
	}
	/**
	 * Returns the live list, which starts empty rather than null.
	 */
	public List<ListItem> getListItems() {
		return listItems;
	}

	
}

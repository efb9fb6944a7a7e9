/*
 * An immutable holder set once through its constructor; there are no setters, so a change means
 * building a new Message.
 */
package com.allelix.core.model;

/**
 * A post for a Facebook feed: the fields of the "me/feed" request.
 */
public class Message {
	private String name, message, from, link, caption, description, picture;

	/**
	 * Seven strings in a fixed order with no checks; swapping two arguments, such as caption and
	 * description, goes unnoticed by the compiler.
	 */
	public Message(String name, String message, String from, String link, String caption,
			String description, String picture) {
		this.name = name;
		this.message = message;
		this.from = from;
		this.link = link;
		this.caption = caption;
		this.description = description;
		this.picture = picture;
	}

	public String getName() {
		return name;
	}

	public String getMessage() {
		return message;
	}

	public String getFrom() {
		return from;
	}

	public String getLink() {
		return link;
	}

	public String getCaption() {
		return caption;
	}

	public String getDescription() {
		return description;
	}

	public String getPicture() {
		return picture;
	}
}

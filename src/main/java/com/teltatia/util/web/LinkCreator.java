/*
 * Builds mailto, tweet and profile links as strings, percent-encoding free text through one
 * private helper; one eagerly created instance is shared through getInstance.
 */
package com.teltatia.util.web;

public final class LinkCreator {
	
	private static LinkCreator instance = new LinkCreator();
	
	private LinkCreator(){
		
	}
	
	private String convertText(String text) {
		if (text == null)
			return null;
		
		// replaceAll takes regular expressions, which is why the question mark is escaped. For
		// example, "50% & up" becomes "50%25%20%26%20up".
		text = text.replaceAll("%", "%25"); // first, so the escapes below stay as they are
		text = text.replaceAll("&", "%26");
		text = text.replaceAll("\\?", "%3F");
		text = text.replaceAll("#", "%23");
		text = text.replaceAll(" ", "%20");
		text = text.replaceAll("\r", "%0D"); // Return
		text = text.replaceAll("\n", "%0A"); // New line
		
		return text;
	}
	
	public static LinkCreator getInstance() {
		return instance;
	}
	
	/**
	 * Constructs an email link for sending via browsers.
	 * 
	 * @param emailAddress
	 * @param subject
	 * @param content
	 * @return String of the link.
	 */
	public String createEmailLink(String emailAddress, String subject, String content) {
		StringBuilder link = new StringBuilder("mailto:");
		
		if (emailAddress != null) {
			link.append(emailAddress);
		}
		
		if (subject != null) {
			link.append("?subject=" + convertText(subject));
		}
		
		if (content != null) {
			String tempContent = content.replaceAll("\\n","\n");
			
			// Only the first parameter gets "?", so body follows a subject with "&". For example,
			// createEmailLink(null, "Hi there", "a\nb") gives
			// mailto:?subject=Hi%20there&body=a%0Ab.
			if (subject == null) {
				link.append("?");
			} else {
				link.append("&");
			}
			
			link.append("body="+ convertText(tempContent));
		}
		
		return link.toString();
	}
	
	public String createEmailLink(String emailAddress, String subject) {
		return this.createEmailLink(emailAddress, subject, null);
	}
	
	public String createEmailLink(String emailAddress) {
		return this.createEmailLink(emailAddress, null, null);
	}

	public String createTwitterTweetLink(String content) {
		return "https://twitter.com/intent/tweet?text=" + convertText(content);
	}
	
	public String createTwitterFollowLink(String username) {
		// The username is appended without encoding, unlike the tweet text.
		return "https://twitter.com/intent/follow?screen_name=" + username;
	}
	
	public String createFacebookFollowLink(String page) {
		return "https://www.facebook.com/" + page;
	}
}

/*
 * Collects the fields of a comment to submit and turns them into a submit_comment request URL.
 * getURL does not return the stored base. Instead, generateURL appends post_id, name, email,
 * content and, when set, parent to that base. The redirect and pending fields are only stored and
 * returned.
 */
package de.belvevik.Objects;

import android.net.Uri;

public class WPCommitComment {
	private String URL;
	private int Post_id;
	/**
	 * -1 marks a top-level comment. Any other value adds a parent parameter.
	 */
	private int Parent = -1;
	
	private String Name;
	private String EMail;
	
	private String Content;
	
	private String Redirect;
	private String RedirectOk;
	private String RedirectError;
	private String RedirectPending;
	
	private String Pending;
	
	public int getParent() {
		return Parent;
	}

	public void setParent(int parent) {
		Parent = parent;
	}
	public String getURL(){
		return generateURL();
	}
	public void setURL(String uRL) {
		URL = uRL;
	}

	public int getPost_id() {
		return Post_id;
	}
	public void setPost_id(int post_id) {
		Post_id = post_id;
	}	

	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}

	public String getEMail() {
		return EMail;
	}
	public void setEMail(String eMail) {
		EMail = eMail;
	}

	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}

	public String getRedirect() {
		return Redirect;
	}
	public void setRedirect(String redirect) {
		Redirect = redirect;
	}

	public String getRedirectOk() {
		return RedirectOk;
	}
	public void setRedirectOk(String redirectOk) {
		RedirectOk = redirectOk;
	}

	public String getRedirectError() {
		return RedirectError;
	}
	public void setRedirectError(String redirectError) {
		RedirectError = redirectError;
	}

	public String getRedirectPending() {
		return RedirectPending;
	}
	public void setRedirectPending(String redirectPending) {
		RedirectPending = redirectPending;
	}
	
	public String getPending() {
		return Pending;
	}
	public void setPending(String pending) {
		Pending = pending;
	}
	/**
	 * Example: URL "h", Post_id 42, Name "Ann", EMail "a@b", Content "Hi", Parent 7 gives
	 * "h?json=submit_comment&post_id=42&name=Ann&email=a%40b&content=Hi&parent=7". Name, EMail
	 * and Content are URL-encoded. Null fields appear as "null".
	 */
	private String generateURL(){
		String submit_comment = "?json=submit_comment";
		String post_id = "&post_id=";
		String user_name = "&name=";
		String user_email = "&email=";
		String user_content = "&content=";
		String user_parent = "";		
		String compURL = "";
		// Only -1 suppresses the parameter, so Parent 0 is sent as parent=0.
		if (Parent != -1){
			user_parent = "&parent=";
			compURL = URL+submit_comment+post_id+String.valueOf(Post_id)+user_name+Uri.encode(Name)+user_email+Uri.encode(EMail)+user_content+Uri.encode(Content)+user_parent+Parent;
		} else {
			compURL = URL+submit_comment+post_id+String.valueOf(Post_id)+user_name+Uri.encode(Name)+user_email+Uri.encode(EMail)+user_content+Uri.encode(Content);
		}
		
		return compURL;	
	}
}

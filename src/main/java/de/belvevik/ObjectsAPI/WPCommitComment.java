/*
 * Collects the fields for a comment submission and turns them into a request URL carrying a
 * json=submit_comment query. Callers set the base URL, post id, author name, email, content and
 * optionally a parent through the setters, then call getURL. Each getURL call rebuilds the string
 * from the current values.
 */
package de.belvevik.ObjectsAPI;

import android.net.Uri;

public class WPCommitComment {

    /**
     * -1 marks a top-level comment; any other value, including 0, adds a parent parameter to the
     * URL.
     */
    private int Parent = -1;

    public int getParent() {
        return Parent;
    }

    public void setParent(int parent) {
        Parent = parent;
    }

    /**
     * Does not return the stored URL: it builds the full request from the current fields, so
     * setters called afterwards change the next result.
     */
    public String getURL() {
        return generateURL();
    }

    public void setURL(String URL) {
        this.URL = URL;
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
     * Base address set through setURL; the query string is appended to it directly.
     */
    private String URL;
    private int Post_id;
    private String Name;
    private String EMail;
    private String Content;
    private String Redirect;
    private String RedirectOk;
    private String RedirectError;
    private String RedirectPending;
    private String Pending;

    // builds the submit_comment request URL with name, email and content URL-encoded, adding the
    // parent only when one is set
    private String generateURL() {
        String compURL = "";
        String submit_comment = "?json=submit_comment";
        String post_id = "&post_id=";
        String user_name = "&name=";
        String user_email = "&email=";
        String user_content = "&content=";
        String user_parent = "";

       // Example: base B, Post_id 5, Name "a b", EMail "e", Content "hi" and Parent 3 give
       // B?json=submit_comment&post_id=5&name=a%20b&email=e&content=hi&parent=3; with Parent -1
       // the &parent=3 part is dropped.
       if (Parent!=-1) {
           user_parent = "&parent=";
           compURL = URL + submit_comment + post_id + String.valueOf(Post_id) +
                   user_name + Uri.encode(Name) + user_email + Uri.encode(EMail) + user_content + Uri.encode(Content) +
                   user_parent + Parent;
       } else {
           compURL = URL + submit_comment + post_id + String.valueOf(Post_id) +
                   user_name + Uri.encode(Name) + user_email + Uri.encode(EMail) + user_content + Uri.encode(Content);
       }
        return compURL;
    }

}

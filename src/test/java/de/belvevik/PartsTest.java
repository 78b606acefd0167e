/*
 * Tests pieces on their own rather than through whole screens: converting a JSON API post into the
 * app's post object, rewriting links in post content, the category and tag tables, comment submit
 * URLs, the row adapters and the cached page list. The post fixture is one JSON string parsed with
 * Jackson and converted by toJetPack. Several tests reuse it, so a change to its fields affects
 * more than one test.
 */
package de.belvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.belvevik.Adapter.WPCategoryAdapter;
import de.belvevik.Adapter.WPCommentAdapter;
import de.belvevik.Adapter.WPPostAdapter;
import de.belvevik.Adapter.WPTagAdapter;
import de.belvevik.DB.WPDBCategoriesAdapter;
import de.belvevik.DB.WPDBTagsAdapter;
import de.belvevik.Objects.WPCategory;
import de.belvevik.Objects.WPComment;
import de.belvevik.Objects.WPPost;
import de.belvevik.Objects.WPTag;
import de.belvevik.ObjectsAPI.Helper;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The parts no screen uses yet, and the rules the post objects rest on. */
public class PartsTest extends AppRun {

	/**
	 * The content links mix a site image with an upper-case extension, an https site page, an
	 * outside page and a site image with a query, so each case of the rewriting checked below is
	 * covered.
	 */
	private static final String API_POST = "{\"id\":101,\"slug\":\"akku-test\",\"url\":\"http://127.0.0.1:8089/akku-test/\","
			+ "\"title\":\"Akku-Test\",\"date\":\"01.12.2026 08:05\",\"comment_count\":5,\"excerpt\":\"Kurz\",\"extra\":1,"
			+ "\"thumbnail\":\"http://127.0.0.1:8089/t.png\",\"author\":{\"name\":\"Jonas\",\"url\":\"http://127.0.0.1:8089/author/jonas/\"},"
			+ "\"categories\":[{\"slug\":\"technik\",\"title\":\"Technik\",\"post_count\":6},{\"slug\":\"mobil\",\"title\":\"Mobil\"}],"
			+ "\"tags\":[{\"slug\":\"akku\",\"title\":\"Akku\",\"post_count\":3}],"
			+ "\"attachments\":[{\"id\":1,\"url\":\"http://127.0.0.1:8089/a.png\"}],"
			+ "\"content\":\"<a href='http://127.0.0.1:8089/app_data/a.JPG'>Bild</a> <a href=\\\"https://127.0.0.1:8089/laden/\\\">Post</a>"
			+ " <a href=\\\"http://www.example.org/x.html\\\">Quelle</a> <a href=\\\"http://127.0.0.1:8089/b.png?size=2\\\">B</a>\"}";

	/**
	 * Each call parses afresh, so a test may change the returned post without affecting others.
	 */
	private static WPPost post() throws Exception {
		return new ObjectMapper().readValue(API_POST, de.belvevik.ObjectsAPI.WPPost.class).toJetPack();
	}

	@Test
	public void apiPostBecomesTheAppsPost() throws Exception {
		WPPost post = post();
		java.text.SimpleDateFormat api = new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm");
		// The API date is read as dd.MM.yyyy HH:mm in the default time zone, written back as an
		// ISO-style string with a numeric offset, and shown in German long form with weekday and
		// Uhr.
		assertEquals(api.parse("01.12.2026 08:05"), post.getPostDate());
		assertTrue(post.getDate().matches("2026-12-01T08:05:00[+-]\\d{4}"));
		assertEquals("Dienstag, 1. Dezember 2026, 08:05 Uhr", post.getPostDateGerman());
		// Categories keep the order they have in the JSON, technik before mobil, and keep their
		// post_count.
		assertEquals(Arrays.asList("technik", "mobil"), new ArrayList<String>(post.getCategories().keySet()));
		assertEquals(Integer.valueOf(6), post.getCategories().get("technik").getPost_count());
		assertEquals("Akku", post.getTags().get("akku").getName());
		assertEquals("http://127.0.0.1:8089/a.png", post.getAttachments().values().iterator().next().getURL());
		assertEquals("http://127.0.0.1:8089/t.png", post.getFeatured_image());
		assertEquals("Jonas", post.getAuthor().getName());
		// A post with no date gives the epoch as its date and an empty German date.
		assertEquals(new java.util.Date(0), new WPPost().getPostDate());
		assertEquals("", new WPPost().getPostDateGerman());
	}

	@Test
	public void processContentKeepsPictureAndSiteLinksInTheApp() throws Exception {
		WPPost post = post();
		post.processContent(app);
		assertEquals("<a href='wppic://127.0.0.1:8089/app_data/a.JPG'>Bild</a> <a href=\"wpclient://127.0.0.1:8089/laden/\">Post</a>"
				+ " <a href=\"http://www.example.org/x.html\">Quelle</a> <a href=\"wppic://127.0.0.1:8089/b.png?size=2\">B</a>", post.getContent());
	}

	@Test
	public void categoryAndTagTables() {
		WPDBCategoriesAdapter cats = new WPDBCategoriesAdapter(app).open();
		long mobil = cats.createCat("mobil", "Mobil", "", 0, 4);
		cats.createCat("apps", "Apps", "", 0, 3);
		assertTrue(cats.updateCat(mobil, "mobil", "Mobilfunk", "", 0, 5));
		// Updating the never-created ID 42 still returns true and leaves a row under that ID,
		// which is why three rows follow from two creates.
		assertTrue(cats.updateCat(42, "technik", "Technik", "", 0, 6));
		Cursor all = cats.fetchAllCategories();
		assertEquals(3, all.getCount());
		// The first row is Apps although it was created second, so rows do not come back in
		// creation order.
		all.moveToFirst();
		assertEquals("Apps", all.getString(all.getColumnIndex(WPDBCategoriesAdapter.KEY_TITLE)));
		// Column 5 holds the post count, now 6.
		assertEquals(6, cats.fetchCat(42).getInt(5));
		assertTrue(cats.deleteCat(42));
		// A second delete of the same ID finds nothing and returns false.
		assertFalse(cats.deleteCat(42));
		cats.close();

		WPDBTagsAdapter tags = new WPDBTagsAdapter(app).open();
		long akku = tags.createTag("akku", "Akku", "", 3);
		assertTrue(tags.updateTag(akku, "akku", "Akkus", "", 4));
		// Column 2 holds the title, changed by the update.
		assertEquals("Akkus", tags.fetchTag(akku).getString(2));
		assertEquals(1, tags.fetchAllTags().getCount());
		assertTrue(tags.deleteTag(akku));
		tags.close();
	}

	@Test
	public void commentSubmitUrls() {
		// The URL is rebuilt from the fields on every call, and parent is appended only once set.
		// Name, email and content are percent-encoded, with spaces as %20, & as %26, + as %2B and
		// = as %3D.
		de.belvevik.Objects.WPCommitComment c = new de.belvevik.Objects.WPCommitComment();
		c.setURL("http://127.0.0.1/api/");
		c.setPost_id(42);
		c.setName("Ann");
		c.setEMail("a@b");
		c.setContent("Hi");
		assertEquals("http://127.0.0.1/api/?json=submit_comment&post_id=42&name=Ann&email=a%40b&content=Hi", c.getURL());
		c.setParent(7);
		assertEquals("http://127.0.0.1/api/?json=submit_comment&post_id=42&name=Ann&email=a%40b&content=Hi&parent=7", c.getURL());
		c.setName("Ann & Bo");
		c.setContent("1+1=2");
		assertEquals("http://127.0.0.1/api/?json=submit_comment&post_id=42&name=Ann%20%26%20Bo&email=a%40b&content=1%2B1%3D2&parent=7", c.getURL());

		// The API variant writes an unset name and email as the text null.
		de.belvevik.ObjectsAPI.WPCommitComment d = new de.belvevik.ObjectsAPI.WPCommitComment();
		d.setURL("u");
		d.setPost_id(1);
		d.setParent(3);
		d.setContent("a&b");
		assertEquals("u?json=submit_comment&post_id=1&name=null&email=null&content=a%26b&parent=3", d.getURL());
	}

	@Test
	public void rowAdapters() throws Exception {
		// The adapters get the main activity as context, so the comment click can be read from its
		// started activities.
		final WPClientActivity main = Robolectric.buildActivity(WPClientActivity.class, MainScreenTest.launcher(app)).setup().get();
		await(() -> main.listFrag.posts.size() > 0 && main.listFrag.currentTask == null);
		FrameLayout parent = new FrameLayout(main);
		WPPost post = post();

		WPCategoryAdapter cats = new WPCategoryAdapter(main, R.layout.catitem, new ArrayList<WPCategory>(post.getCategories().values()));
		assertEquals("Technik", ((TextView) cats.getView(0, null, parent).findViewById(R.id.catName)).getText().toString());
		// Drop-down rows show the count and the word Posts joined by CRLF. Mobil has no post_count
		// in the JSON, so its count view is hidden.
		assertEquals("6\r\nPosts", ((TextView) cats.getDropDownView(0, null, parent).findViewById(R.id.catPosts)).getText().toString());
		assertEquals(View.GONE, cats.getDropDownView(1, null, parent).findViewById(R.id.catPosts).getVisibility());

		WPTagAdapter tags = new WPTagAdapter(main, R.layout.catitem, new ArrayList<WPTag>(post.getTags().values()));
		// Tag rows already show the count in getView.
		assertEquals("3\r\nPosts", ((TextView) tags.getView(0, null, parent).findViewById(R.id.catPosts)).getText().toString());

		View row = new WPPostAdapter(main, R.layout.wpitem, R.id.postTitle, Arrays.asList(post), false).getView(0, null, parent);
		assertEquals("Akku-Test", ((TextView) row.findViewById(R.id.postTitle)).getText().toString());
		// The author line ends with the author, then a newline and the category titles joined by a
		// comma.
		assertTrue(((TextView) row.findViewById(R.id.postAuthor)).getText().toString().endsWith("| Jonas\nTechnik, Mobil"));
		// Tapping the comments view starts the post screen asking for the comments tab.
		row.findViewById(R.id.postComments).performClick();
		assertEquals("COMMENTS", shadowOf(main).getNextStartedActivity().getStringExtra("de.belvevik.TAB"));

		// The level sets the indent: a reply at level 7 gets a spacer 100 wide, while a top-level
		// comment has its spacer hidden.
		WPComment top = new WPComment(), reply = new WPComment();
		top.setContent("Erster");
		top.setParent(0);
		reply.setContent("Antwort");
		reply.setParent(1);
		reply.setLevel(7);
		WPCommentAdapter comments = new WPCommentAdapter(main, R.layout.commitem, R.id.commentText, Arrays.asList(top, reply));
		assertEquals(View.GONE, comments.getView(0, null, parent).findViewById(R.id.commentSpacer).getVisibility());
		assertEquals(100, comments.getView(1, null, parent).findViewById(R.id.commentSpacer).getLayoutParams().width);

		// A post without a featured image shows the placeholder picture in the gallery.
		ArrayList<WPPost> gallery = new ArrayList<WPPost>(Arrays.asList(new WPPost()));
		ImageView thumb = (ImageView) new WPTopGalleryAdapter(main, R.layout.catitem, gallery).getView(0, null, parent);
		assertEquals(R.drawable.picture, shadowOf(thumb.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void pagesComeFromTheCachedPageList() throws Exception {
		// isPage reads the pagelist file in the cache directory. Before it exists no slug is a
		// page; afterwards only listed slugs are, even one without a title.
		assertFalse(Helper.isPage(app, "impressum"));
		FileWriter list = new FileWriter(app.getCacheDir() + "/pagelist");
		list.write("{\"pages\":[{\"slug\":\"impressum\",\"title\":\"Impressum\"},{\"slug\":\"kontakt\"}]}");
		list.close();
		assertTrue(Helper.isPage(app, "impressum"));
		assertTrue(Helper.isPage(app, "kontakt"));
		assertFalse(Helper.isPage(app, "akku-test"));
	}
}

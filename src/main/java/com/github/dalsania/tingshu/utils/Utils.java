/*
 * Declares static native functions that work on strings and are bound through the go.Seq runtime,
 * so all of their work happens in native code. Loading the class runs the static block, which
 * readies Seq and then calls _init, so every native method can be used once the class is
 * initialized. The touch method at the end lets callers force that initialization early. Most
 * functions take three strings and return one. The exceptions are
 * ed3406efe962a78d6d35ff46cfe2d3f9, f5ee6e9f6ea0403da90137e30e9da7d8 and sy, which take one
 * string; httpGet, which takes two; getPattern and readCurrentBook, which take none; and
 * saveCurrentBook, which returns nothing.
 */
package com.github.dalsania.tingshu.utils;

import go.Seq;

/**
 * Being abstract with a private constructor, the class cannot be instantiated or usefully
 * subclassed, so every member is reached statically.
 */
public abstract class Utils {
	static {
		// Order matters: Seq.touch() forces go.Seq's own static setup to run first, so the native
		// _init call below runs against an initialized runtime.
		Seq.touch();
		// A static initializer runs once per class load, so _init runs only once. If it throws,
		// the first access fails with ExceptionInInitializerError and every later access fails
		// with NoClassDefFoundError.
		_init();
	}
	
	private Utils() {} // uninstantiable
	
	/**
	 * Private and reached only from the static block above, so no caller can run it a second time.
	 */
	private static native void _init();

	public static native String a200dba4032d4919bbbbd0796f3593d7(String str_url, String nsnumber_duration_interval_in_seconds, String nsstring_bvid);
	public static native String a28c8bced25f4d8693f2672e01dc794a(String m3u8_url, String a_playlist_m3u8, String stream_m3u8_url);
	public static native String a2d877d6a8c6420bb2192454255a8f2d(String url, String js_name, String js_args);
	public static native String a322bfe1289a445bada57da0e7c44ad1(String link, String console_append, String search_key);
	public static native String a3900e5588474ba28722f840c10f36ef(String keyword, String page, String page_ini);
	public static native String a449f0cd82d743219895d6762c9e8b0a(String key, String src, String iv);
	public static native String a8240819f68c43f0a45a96d25864fb5d(String audioh, String edit, String audiou);
	public static native String a82daf14a5044d46bf3e54ad5f67bb5a(String iv, String extra, String remove);
	public static native String a8686b52140941efa9571f580dc6524e(String src, String key_id, String collect_id);
	public static native String a9c4aab244b84e1988ca02c74d7b65eb(String BookListCallback, String BookImgListCallback, String none);
	public static native String ab6af12ec9dc46d2be6ed6266f731564(String src, String text, String stack);
	/**
	 * Has exactly the same parameter names and types as ade5239696fa41e48878b632c7e74629 below, so
	 * the compiler cannot catch a call to the wrong one; callers must choose by method name alone.
	 */
	public static native String abc5239696fa41e48878b632c7e74629(String response, String tostring, String filter);
	public static native String ac6bdc4cce0d411885b445f1c09c2485(String url_search, String href, String running);
	/**
	 * Shares its parameter list with d627259d2cf04b6e9f68db0bcd82ddcf below; both are selected
	 * only by name.
	 */
	public static native String ac8d095028ee460089ae0e2d5f3bb881(String url, String doc, String extra);
	public static native String ad8397d651de4d9d9198d6b0dfc8f356(String url_m3u8, String iv, String f_call_js_before_playing);
	public static native String ad848fc1db484e0cb6a2dc764bd42c44(String src, String div_alias, String div_reduc_ads);
	public static native String ade5239696fa41e48878b632c7e74629(String response, String tostring, String filter);
	public static native String af133d62d0bc44919f83a80e465edfe3(String text, String nof, String page_duration);
	public static native String b356a7f7720d4108a34ae47135c50a42(String src_url, String div_duration_interval_in_seconds, String VideoTitle);
	public static native String b5c10d11195c42b2b83c43210cc2f54a(String serverUrl, String deviceId, String version);
	public static native String b691ebdd99e8419aaa3f996fc7cc8971(String mediaUrl, String text, String callingClass);
	/**
	 * Shares its parameter list with e08936da5a49474ea35218f123c98202 below, so a swapped call
	 * still compiles.
	 */
	public static native String ba40c6bb9efb481ea95e2c9a09a3acba(String text_default, String docsDefault, String docsDefault2);
	public static native String bb28837f2db94ea1af4e24810824cd39(String hrefbast, String home, String context);
	public static native String bbfc4e51208d479ab39c38cd8392eec2(String book, String book_media_player, String _book_media_player);
	public static native String bcfec31dc5894814b90d34f2abfaf036(String sessionInitiationProtocol, String soundMedia, String soundMedia2);
	public static native String bd0e990723fe4c7b93e750a66ff63096(String book_alia, String book_author, String book_summary);
	public static native String bdcf5917a8934f2abef37e5ec50b8110(String Host, String visual_body_HTML, String Connection);
	public static native String bf2cb1d8c8c14a1a86119661985c7ac6(String eventName, String eventModel, String value);
	public static native String bf9c71110c5f47b791197817705c07b1(String input, String null_R, String search_key);
	public static native String c06004a3fb5045659841ae2199f5e69c(String VideoMediaCallback, String searchKey, String VideoImageUrlCallback);
	public static native String c0fcc76a69c54e8c85d3870975ec8aac(String js_name_ad_reducer, String js_args_ad_reducer, String text_css_ad_reducer);
	public static native String c51002b823394cdbaecb35817bbafc80(String first, String second, String third);
	public static native String c58129d160a846d780cb49d37f071031(String event, String platform, String seq);
	public static native String c6cd270909d84d0899637a17d6fa6ee5(String first, String second, String third);
	public static native String c6dde11aaedc4113aea7129045a7bd09(String name, String grammars, String filterWords);
	/**
	 * Takes the same three parameters as d4a80d0fe5494ff88de4bebb8212b99c, whose first name
	 * differs only in letter case.
	 */
	public static native String c7c7993c84024fe786754a69e1cc6033(String DIV_CLASS_PAGE_MEDIA_VIEW, String book, String vertical_advertisement);
	public static native String c8383987972a4b7ab890cc3634722933(String first, String second, String null_R);
	public static native String c8d71a376df44922ae9fe8db0ddf3e77(String src, String domains, String ad_domain);
	public static native String cc06cf926e9e4be1bb13bff246888d31(String media_url, String text, String page);
	public static native String cc2deb5c36ba11eda2610242ac120002(String media_m3u8_url, String TS_m3u8_url, String using);
	public static native String ccf1702aaffb4cd9bcb3cbb28c1f30fa(String body_of_visual_of_page, String h_element_number, String text_is_null);
	public static native String ce1c40e89f38418ca74c3b2d34b72ba5(String name, String text, String null_R);
	public static native String ce69d6c5cd164486ad0a3d8941a84441(String Xpath1, String xpath2, String xpath3);
	public static native String cfdf5c05f342447f9c73ad5caf20d8d3(String HTML_head_content, String UA, String ban_jump_newtab);
	public static native String d193508b4b8d483ea639f6cced670f45(String src, String sum, String null_R);
	public static native String d1bf1d687d9f4925a227c79be9ed3988(String text, String optionName, String _arguments);
	public static native String d29a379b0e4746ea9d92cf8a2c69d32a(String baseUrl, String xOfChapterStart, String xOfChapterEnd);
	public static native String d371ef5ab9914951bacdfb0d133f82fa(String source, String duration, String episode);
	public static native String d3eccec7c6fd4cfbb4e6bf80b1fc01ab(String text, String gridNo, String gridNoArray);
	public static native String d4a80d0fe5494ff88de4bebb8212b99c(String DIV_CLASS_page_media_view, String book, String vertical_advertisement);
	public static native String d61ab6c7665c4c4cbc5a09dc4e1baca8(String hrefbast, String searchUrl, String _Channel0_search_key);
	public static native String d627259d2cf04b6e9f68db0bcd82ddcf(String url, String doc, String extra);
	public static native String d62db8a09ca5406c9f4b6a9797d322ad(String input, String param, String null_R);
	public static native String d6bcafcd989a48e2b38ca5ddc3c4fd14(String text, String beginASCII, String endASCII);
	public static native String d820e2288fc848389b76a059f0384c49(String text, String non, String page);
	public static native String d98a8fc3046d4527b8eaedc572799c10(String text, String null_R, String src);
	public static native String dc53e00da0414332bf80a45c413e40c2(String mediaFormat, String m3u8_url, String upline);
	public static native String dc9dd1d7287c48ca8ec97866d5e255b3(String h_element, String body_of_visual_of_page, String text_is_null);
	public static native String dd28aeeaad854e08927ac6bbc71e778b(String name, String JS_link, String text);
	public static native String dd481af456bc47c480596c08b52777bb(String m3u8_url, String referer, String appDataPath);
	public static native String de4380e395cd4e2391998e2337b08aa3(String Context, String Param, String request);
	public static native String deed98dd31bb417f9f6f9b0630e36f85(String end, String src, String null_R);
	public static native String dfe66a0188eb41d7b474051f90bc6d01(String href, String html_name, String json_obj);
	public static native String e079d7c33b9841c6a679ee26891df840(String mediaName, String href, String src_path);
	public static native String e08936da5a49474ea35218f123c98202(String text_default, String docsDefault, String docsDefault2);
	public static native String e241c729de8d4e90af04abf1f3cef41d(String btnlock, String modal_show, String modal_hide);
	public static native String e3cd8b8d47924561beb2293e5a468c3d(String input, String st, String ed);
	public static native String e6cfd8e570a841f683bab50a4471b4d6(String length, String songList, String filePath);
	public static native String e7cea8a2f0c0424fafb17238e885036d(String playIndex, String index, String None);
	public static native String e9619ea948404ed088e6d18f76053975(String url, String duration_interval_in_seconds, String num);
	public static native String e9e4231fc695476ebd122d67a1214da2(String src_path, String ext_lrc_path, String text);
	public static native String ebab311b2e214f5e945023eb3cb20b10(String start, String src, String null_R);
	public static native String ed3406efe962a78d6d35ff46cfe2d3f9(String inStr);
	public static native String f1c78a8042e3490093d5dd5d9c860cc6(String m3u8_url, String currentIndex, String ts_key);
	public static native String f255ce2745a243e3aed22e39071cc6ec(String DIV_CLASS_PAGE_MEDIA_VIEW, String DIV_CLASS_PAGE_ON_BACKGROUND_VIEW, String a_Channel_findVideoImageUrl_on_ImageUrl_search_m3u8_js_args);
	public static native String f30ad62465a342bb86a8d29b83ab1fc9(String zero, String input, String one);
	public static native String f34b9b672f0f4a15b5a68adb5667f6dd(String input, String value, String null_R);
	public static native String f41d194b2e7942b38da1edaac494ad7b(String xpath_list, String xpath_field, String xpath_page);
	public static native String f5b203436ba745908bdf7073bb370dc3(String src, String value, String null_R);
	public static native String f5ee6e9f6ea0403da90137e30e9da7d8(String inStr);
	public static native String f6fe1894bf08496fb8187e3e2e5e8298(String text, String html, String text2);
	public static native String fb50b5fd1c54487daf939d619399fbc5(String input, String js, String js_name);
	/**
	 * Takes no input, so whatever it returns can depend only on state held on the native side.
	 */
	public static native String getPattern();
	public static native String hb6837ec36b011eda2610242ac120002(String js_name_call_js_before_playing, String js_args_call_js_before_playing, String div_video);
	/**
	 * Apart from saveCurrentBook, httpGet and httpPost are the only natives that declare a checked
	 * exception, so their callers must catch or rethrow Exception.
	 */
	public static native String httpGet(String url, String title) throws Exception;
	public static native String httpPost(String url, String body, String charset) throws Exception;
	/**
	 * Takes no argument and declares no checked exception, unlike saveCurrentBook below, which
	 * writes the matching value and may throw.
	 */
	public static native String readCurrentBook();
	public static native void saveCurrentBook(String book) throws Exception;
	public static native String sy(String inStr);

	// calling this makes sure the static initializer above has run
	public static void touch() {}
}

package symelin;

/**
 * Languages of the app, index for index: LANGUAGES are the table suffixes and currLang() values,
 * URL_LANGUAGES the server's "l" values.
 */
public interface IConst {
	public static final String[] LANGUAGES = { "zh", "en" };
	public static final String[] URL_LANGUAGES = { "c", "e" };
}

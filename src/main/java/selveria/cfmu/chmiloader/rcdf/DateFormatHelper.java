package selveria.cfmu.chmiloader.rcdf;

import java.text.DateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helper class to provide UTC date format parser/serializer.
 */
public class DateFormatHelper {

	/**
	 * @return UTC date format parser/serializer
	 */
	public static DateFormat getDateFormat() {
		return instance;
	}

	/**
	 * One shared instance. DateFormat is not thread-safe, so concurrent callers must synchronize
	 * on it, as RcdfHandler does.
	 */
	private static DateFormat instance = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.UK);
	
	static
	{
		// This runs after the field initializer above, so instance is already set here.
		instance.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
}

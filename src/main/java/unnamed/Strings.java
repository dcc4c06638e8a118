package unnamed;

/**
 * Shared button and dialog texts, set by StringTable.initStrings. They start empty because the
 * first message panel reads them before that runs; only OK and back already have their text.
 */
public final class Strings
{
	public static String okLabel = "OK", backLabel = "Tilbake";

	public static String moreLabel = "", yesLabel = "", noLabel = "", quitLabel = "", cancelLabel = "", searchLabel = "",
			searchingLabel = "", sendLabel = "", quitConfirm = "", smsMessage = "", messageSent = "", searchButtonLabel = "",
			emptyText = "", letterRequired = "", sendingLabel = "", sendButtonLabel = "", sendFailed = "", searchingHint = "",
			noContactsFound = "", smsNotSupported = "";
}

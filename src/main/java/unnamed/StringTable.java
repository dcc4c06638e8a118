/*
 * Supplies the app's Norwegian interface text. Static tables feed the screens directly: tips,
 * pasta names with their cook times, and category names. initStrings fills the inherited
 * ResourceLoader fields and the shared Strings fields, and takes the server address from a system
 * property. Some fields copy others that were assigned earlier, so the order of assignments in
 * initStrings matters.
 */
package unnamed;

public final class StringTable extends ResourceLoader
{

	/**
	 * Thirteen tips, as many as the main menu's items: three fixed items, then one per category
	 * name.
	 */
	public static final String tips[] = { "Her lagrer du alle dine egne favorittretter!", "Alle dine valgte retter p\u00E5 \u00E9n innkj\u00F8psliste!", "Last ned v\u00E5re nyeste oppskrifter!", "Godt og lettvint til hverdags.", "Gr\u00F8nt og godt!", "V\u00E5rt utvalg av havets delikatesser.", "Pastaretter med forskjellige sorter kj\u00F8tt.", "Barnas favorittpasta!", "Ekstra sunt og likevel s\u00E5 godt!", "Perfekt \u00E5 servere til venner!", "Pastaretter til spesielle anledninger.", "Ekte italienske smaksopplevelser.", "Pastaretter med kylling." };
	/**
	 * This array runs parallel to pastaCookSeconds: entry i here names the pasta whose cook time
	 * is pastaCookSeconds[i], so both arrays must keep the same length and order.
	 */
	public static final String pastaNames[] = { "Bavette (8 min.)", "Cannelloni (20 min.)", "Capellini (3 min.)", "Farfalle (10 min.)", "Fusilli (11 min.)", "Gnocchi (11 min.)", "Lasagne gul (20 min.)", "Mafaldine (9 min.)", "Mezze penne tricolore (11 min.)", "Pappardelle (7 min.)", "Penne rigate (11 min.)", "Pennette rigate Integrale. (9 min.)", "Pipe rigate Integrale (10 min.)", "Spaghetti (8 min.)", "Tagliatelle gr\u00F8nn (7 min.)", "Tagliatelle gul (7 min.)", "Cornetti rigate Integrale (5 min.)", "Tortellini (10 min.)", "Tortelloni (10 min.)" };
	/**
	 * Each value is the minutes in the matching name times 60: Cannelloni's 20 min. gives 1200,
	 * and Capellini's 3 min. gives 180.
	 */
	public static final int pastaCookSeconds[] = { 480, 1200, 180, 600, 660, 660, 1200, 540, 660, 420, 660, 540, 600, 480, 420, 420, 300, 600, 600 };
	/**
	 * The main menu shows these names from its fourth item on and opens category nav - 3, so a
	 * name's position here is its category index.
	 */
	public static final String categoryNames[] = { "Raskt og enkelt", "Vegetarisk", "Fisk og skalldyr", "Kj\u00F8tt og vilt", "Barnslig godt", "Fullkorn", "Buffet- og fingermat", "Gourmet", "Italienske klassikere", "Fugl" };

	public StringTable()
	{
	}

	public final void initStrings()
	{
		// The server is given at launch (-Dserver.url=...); without it every request fails.
		baseUrl = System.getProperty("server.url");
		appId = "YOUR_APP_ID";
		updateTitle = "Oppdater";
		searchUpdateLabel = "S\u00F8k etter oppdatering";
		noUpdateMessage = "Det finnes for \u00F8yeblikket ikke noen ny versjon av Pastavera Kokeboken";
		downloadLabel = "Last ned";
		updateHint = "Hvis du vil ha greie p\u00E5 om det har kommet en ny versjon av Pastaveras Kokebok, trykker du p\u00E5 knappen nedenfor.";
		mainMenuTitle = "Hovedmeny";
		downloadTitle = "Nedlasting";
		plannedMealsTitle = "Planlagte m\u00E5ltider";
		shoppingListTitle = "Innkj\u00F8psliste";
		sendLabel = "Send";
		favoritesTitle = "Favoritter";
		newRecipesTitle = "Nye oppskrifter";
		searchResultTitle = "S\u00F8keresultat";
		// Names without a prefix are ResourceLoader fields, which MainMenuScreen reads statically;
		// the Strings fields are a separate set.
		Strings.moreLabel = "Mer";
		Strings.yesLabel = "Ja";
		Strings.noLabel = "Nei";
		Strings.okLabel = "OK";
		Strings.quitLabel = "Avslutt";
		Strings.backLabel = "Tilbake";
		Strings.cancelLabel = "Avbryt";
		Strings.searchLabel = "S\u00F8k";
		Strings.searchingLabel = "S\u00F8ker ...";
		// Strings.sendLabel and the ResourceLoader sendLabel are separate fields that both hold
		// Send.
		Strings.sendLabel = "Send";
		Strings.quitConfirm = "Er du sikker p\u00E5 at du vil avslutte?";
		downloadPictureLabel = "Last ned bilde";
		fourPersonsLabel = "4 personer";
		aboutCompanyTitle = "Om Pastavera";
		aboutCompanyText = "<p center>Pastavera er et familieeid selskap som har eksistert siden 1877, og som i dag er en av de ledende n\u00E6ringsmiddelbedriftene i Italia og verdens st\u00F8rste pastaprodusent. Mer informasjon om v\u00E5re produkter finner du p\u00E5 www.pastavera.example.</p>";
		favoritesMenu = "Favoritter";
		addToFavorites = "Legg til blant favoritter";
		addToPlanned = "Legg til i planlagte m\u00E5ltider";
		removeFromFavorites = "Slett fra favoritter";
		removeFromPlanned = "Slett fra planlagte m\u00E5ltider";
		showShoppingListForPlanned = "Vis innkj\u00F8psliste for planlagte m\u00E5ltider";
		plannedMealsMenu = "Planlagte m\u00E5ltider";
		restoreLabel = "Gjenopprett";
		// These lines copy values already assigned above. Moving them before downloadPictureLabel
		// or aboutCompanyTitle is set would copy the earlier value instead.
		imageCaption = downloadPictureLabel;
		aboutCaption = aboutCompanyTitle;
		sendRecipeToFriend = "Send kokeboken til en venn";
		companyNews = "Nyheter fra Pastavera";
		markLabel = "Merk";
		removeLabel = "Fjern";
		removeAllLabel = "Fjern alle";
		Strings.smsMessage = "Vil du ha Pastaveras nye kokebok p\u00E5 mobilen? Klikk p\u00E5 lenken under og last den ned helt gratis! http://mobile.pastavera.example/";
		Strings.messageSent = "Meldingen er sendt";
		// Like the copies above, these three take earlier Strings values and must stay after those
		// assignments.
		Strings.searchButtonLabel = Strings.searchLabel;
		Strings.emptyText = "";
		Strings.letterRequired = "Skriv inn minst \u00E9n bokstav";
		Strings.sendingLabel = "Sender ...";
		Strings.sendButtonLabel = Strings.sendLabel;
		Strings.sendFailed = "Vi mislyktes i \u00E5 sende denne meldingen til din venn.";
		Strings.searchingHint = Strings.searchingLabel;
		Strings.noContactsFound = "Vi fant ingen personer i kontaktlisten med det navnet";
		Strings.smsNotSupported = "Det er ikke mulig \u00E5 sende sms p\u00E5 din telefon";
		searchHelp = "<p>For \u00E5 lete i kontaktlisten skriv inn navnet p\u00E5 vennen i boksen under og trykk \"S\u00F8k\".</p>";
		sendHelp = "<p>Eller skriv inn nummeret i boksen under og trykk \"Send\".</p>";
		pimNotSupported = "Din telefon st\u00F8tter ikke s\u00F8k i kontaktlisten";
		// This sets the ResourceLoader search label; Strings.searchLabel was set separately above.
		searchLabel = "S\u00F8k";
		noSearchResults = "Vi fant ikke noen oppskrift som samsvarer med ditt s\u00F8k";
		noFavorites = "Du har enn\u00E5 ikke noen favorittoppskrifter";
		noPlannedMeals = "Du har enn\u00E5 ikke planlagt noen m\u00E5ltider";
		updateHintShort = "Trykk p\u00E5 \"oppdater\" for \u00E5 se om det har kommet noen nye oppskrifter";
		registrationText = "Registrer deg hos Pastavera slik at du kan ta imot tilbud og nyheter! Alle personopplysninger som du sender til oss, f.eks. telefonnummer, behandles konfidensielt og i samsvar med norsk lovgivning. Personopplysninger som du sender til Pastavera for \u00E5 kunne ta imot informasjon fra oss, f.eks. nyheter og tilbud, blir bare brukt til det aktuelle form\u00E5let. Pastavera vil ikke bruke personopplysninger til noe annet form\u00E5l uten samtykke fra deg, og vil heller ikke gi videre eller selge personopplysninger som du har sendt til Pastavera.";
		registerLabel = "Registrer";
		unregisterLabel = "Avregistrer";
		// The port is kept as text, like every other value set here.
		smsPort = "55501";
		smsKeyword = "pastavera";
		registerFailed = "Registreringen mislyktes!";
		unregisterFailed = "Avregistreringen mislyktes!";
		registeredMessage = "Du er n\u00E5 registrert hos Pastavera.";
		unregisteredMessage = "Du er n\u00E5 avregistrert.";
	}
}

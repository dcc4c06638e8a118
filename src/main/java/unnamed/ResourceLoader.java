package unnamed;

/**
 * The application's texts. StringTable.initStrings fills them; all are static, so screens read
 * them through the class or through MealScreen.config alike.
 */
public class ResourceLoader
{
	/**
	 * Server address for every request, from the system property server.url; savePrefixTag is an
	 * optional prefix of the session tag.
	 */
	public static String baseUrl, savePrefixTag;

	public static String appId, updateTitle, searchUpdateLabel, noUpdateMessage, downloadLabel, updateHint, mainMenuTitle,
			downloadTitle, plannedMealsTitle, shoppingListTitle, sendLabel, favoritesTitle, newRecipesTitle, searchResultTitle;

	public static String downloadPictureLabel, fourPersonsLabel, aboutCompanyTitle, aboutCompanyText, favoritesMenu,
			addToFavorites, addToPlanned, removeFromFavorites, removeFromPlanned, showShoppingListForPlanned, plannedMealsMenu,
			restoreLabel, imageCaption, aboutCaption, sendRecipeToFriend, companyNews, markLabel, removeLabel, removeAllLabel;

	public static String searchHelp, sendHelp, pimNotSupported, searchLabel, noSearchResults, noFavorites, noPlannedMeals,
			updateHintShort, registrationText, registerLabel, unregisterLabel, smsPort, smsKeyword, registerFailed,
			unregisterFailed, registeredMessage, unregisteredMessage;
}

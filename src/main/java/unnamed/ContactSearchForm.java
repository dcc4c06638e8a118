/*
 * Runs a form where the user types a name prefix, searches contacts on a background thread, picks
 * a result to fill the recipient field, and then sends. The constructor builds the components and
 * chooses the finder and sender. resetForm shows one of three layouts depending on which of the
 * two is available. startSearch fills a fresh 25-row table through ContactFinder.findMatches,
 * which reports progress back through showCount, and the rows become list items. Send results
 * arrive through onSent and onSendFailed. The static searching flag is false while a lookup is
 * running, and onKeyAction checks it.
 */
package unnamed;

/**
 * Form that searches device contacts by name prefix on a background thread, then sends
 * Strings.smsMessage through friendTarget to the email that was picked or typed.
 */
public final class ContactSearchForm
        extends CommandMenu implements SendListener {

    /**
     * Each component is created against one of the screen's four direction commands. finder or
     * friendTarget may end up null, and resetForm handles both cases.
     */
    public ContactSearchForm(MealScreen mealscreen) {
        super(mealscreen);
        nameInfo = (Gauge) createComponent(AppBase.getGaugeClass(), mealscreen.commandUp);
        nameInput = (FormField) createComponent(AppBase.getFormFieldClass(), mealscreen.commandDown);
        searchButton = (TextComponent) createComponent(painter.getButtonClass(), mealscreen.commandRight);
        resultList = (ItemList) createComponent(AppBase.getItemListClass(), mealscreen.commandLeft);
        emailInfo = (Gauge) createComponent(AppBase.getGaugeClass(), mealscreen.commandUp);
        emailInput = (FormField) createComponent(AppBase.getFormFieldClass(), mealscreen.commandDown);
        emailButton = (TextComponent) createComponent(painter.getButtonClass(), mealscreen.commandRight);
        finder = PlatformFeatures.createPimApi();
        friendTarget = PlatformFeatures.createMessagingApi();
        // contact lookup is not used on BlackBerry devices
        if (GameMidlet.getPlatform().indexOf("RIM WIRELESS") > -1) {
            finder = null;
        }
        leftLabel = "";
        rightLabel = Strings.cancelLabel;
        leftFocusLabel = Strings.okLabel;
        message = ResourceLoader.sendRecipeToFriend;
        setPanelNames(new String[]{
                    "tellfriend"
                }, new String[]{
                    "tf"
                });
    }

    /**
     * Only a shown component acts on select. Selecting the search button starts a lookup,
     * selecting a result row copies its number into the recipient field, and selecting the send
     * button sends the message.
     */
    public final void onSelect() {
        if (focused == searchButton && searchButton.shown) {
            startSearch();
            emailInput.text = Strings.emptyText;
            return;
        }
        if (focused == resultList && resultList.shown) {
            // Column 1 of a result row holds the bare phone number, while column 0 holds the
            // display text shown in the list.
            String s1 = contactPairs[resultList.selectedIndex][1];
            emailInput.text = s1;
            setFocus(emailButton);
            // Send is the last child: scroll down so it shows.
            scrollBy(contentHeight);
            ((Component) emailInput).deferred = true;
        } else if (focused == emailButton && emailButton.shown) {
            // After sending, focus returns to the recipient field so another number can be
            // entered.
            sendMessage();
            setFocus(emailInput);
        }
    }

    /**
     * The sending notice is painted before the call so that it is visible while send runs. The
     * outcome is reported through onSent or onSendFailed on this form.
     */
    private void sendMessage() {
        showMessage(Strings.sendingLabel, Strings.okLabel, "", GameMidlet.gapBetweenScoreAndLogo);
        owner.refreshAll();
        friendTarget.send(this, emailInput.getText(), Strings.smsMessage);
    }

    public final void onSendFailed() {
        showMessage(Strings.sendFailed, Strings.okLabel, "", GameMidlet.gapBetweenScoreAndLogo);
        owner.refreshAll();
    }

    public final void onSent() {
        showMessage(Strings.messageSent, Strings.okLabel, "", GameMidlet.gapBetweenScoreAndLogo);
        owner.refreshAll();
    }

    /**
     * This is called from findMatches on the search thread with an Integer count. For example,
     * after 11 contacts it shows searchingHint followed by " (11)", with no button labels.
     */
    public final void showCount(Object obj) {
        showMessage(new StringBuffer().append(Strings.searchingHint).append(" (").append((Integer) obj).append(")").toString(), "", "", GameMidlet.gapBetweenScoreAndLogo);
        owner.refreshAll();
    }

    private void startSearch() {
        // An empty prefix is rejected before any thread starts, so findMatches never receives an
        // empty query from this form.
        if ("".equals(nameInput.getText())) {
            showMessage(Strings.letterRequired, Strings.okLabel, "", GameMidlet.gapBetweenScoreAndLogo);
            return;
        }
        // Hide and disable the old list before the search, so stale rows can't be selected during
        // it. Each search fills its own rows; contactPairs takes them when they are shown.
        resultList.shown = false;
        resultList.active = false;
        relayout();
        // A new table is made for each search, so a running search never writes into the rows that
        // contactPairs shows. The 25 rows cap the number of results.
        final String pairs[][] = new String[25][2];
        (new Thread() {

            public final void run() {
                // searching stays false for the whole lookup. During that time onKeyAction ignores
                // soft keys, so a key press cannot act on a half-filled list.
                searching = false;
                int i = finder.findMatches(nameInput.getText(), pairs, ContactSearchForm.this);
                searching = true;
                // This closes the last progress notice shown by showCount.
                ContentPanel.closeMessage();
                // A positive count becomes selectable rows. Zero shows a single inactive "no
                // contacts" row. -1 means the PIM access failed and shows pimNotSupported, and
                // dismissing that notice through onKeyAction resets the form.
                if (i > 0) {
                    LayoutBox boxes[] = new LayoutBox[i];
                    for (int j = 0; j < i; j++) {
                        boxes[j] = painter.createWidget(pairs[j][0]);
                    }
                    // contactPairs is replaced only when rows exist, so onSelect always indexes
                    // into the table that the visible list came from.
                    contactPairs = pairs;
                    resultList.setItems(boxes);
                    resultList.active = true;
                    resultList.shown = true;
                    relayout();
                } else if (i == 0) {
                    resultList.setItems(new LayoutBox[]{
                                painter.createWidget(Strings.noContactsFound)
                            });
                    resultList.shown = true;
                    resultList.active = false;
                    relayout();
                } else {
                    showMessage(ResourceLoader.pimNotSupported, Strings.okLabel, "", GameMidlet.gapBetweenScoreAndLogo);
                }
                owner.refreshAll();
            }
        }).start();
    }

    /**
     * resetForm runs every time the form becomes pending. The two labels set after it override the
     * searchButtonLabel and sendButtonLabel that resetForm assigned.
     */
    public final void markPending() {
        super.markPending();
        resetForm();
        searchButton.label = Strings.searchLabel;
        emailButton.label = Strings.sendLabel;
    }

    /**
     * Chooses one of three layouts. Without a sender, only an info line is shown. With a sender
     * but no PIM support, only the recipient field and send button are shown. With both, the name
     * search is shown as well and receives focus.
     */
    private void resetForm() {
        searchButton.label = Strings.searchLabel;
        emailButton.label = Strings.sendLabel;
        rightLabel = Strings.cancelLabel;
        rightFocusLabel = Strings.backLabel;
        if (friendTarget == null) {
            nameInfo.shown = true;
            nameInfo.active = false;
            nameInfo.text = Strings.smsNotSupported;
            nameInput.shown = false;
            resultList.shown = false;
            emailInput.shown = false;
            emailInfo.shown = false;
            emailButton.shown = false;
            searchButton.shown = false;
        } else {
            nameInfo.active = false;
            emailInfo.active = false;
            resultList.shown = false;
            resultList.active = false;
            emailInput.width = GameMidlet.getScreenWidth();
            emailInput.inputMode = 2;
            emailInput.text = Strings.emptyText;
            emailInput.label = Strings.emptyText;
            emailInput.configure(Strings.emptyText, 50, Strings.backLabel, Strings.okLabel, 0);
            emailButton.label = Strings.sendButtonLabel;
            // Without PIM support, the name search is hidden and the user types the number
            // directly.
            if (finder == null || !finder.isPimSupported()) {
                emailInfo.text = ResourceLoader.sendHelp;
                nameInput.shown = false;
                searchButton.shown = false;
                nameInfo.shown = false;
                setFocus(emailInput);
            } else {
                nameInfo.text = ResourceLoader.searchHelp;
                nameInput.width = GameMidlet.getScreenWidth();
                nameInput.label = Strings.emptyText;
                nameInput.configure(Strings.emptyText, 50, Strings.backLabel, Strings.okLabel, 0);
                nameInput.inputMode = 1;
                nameInput.text = "";
                searchButton.label = Strings.searchButtonLabel;
                emailInfo.text = ResourceLoader.sendHelp;
                setFocus(nameInput);
            }
        }
        // The side padding is set in all three layouts.
        nameInfo.padLeft = AppBase.getSidePadding();
        nameInfo.padRight = AppBase.getSidePadding();
        emailInfo.padLeft = AppBase.getSidePadding();
        emailInfo.padRight = AppBase.getSidePadding();
        relayout();
    }

    /**
     * This reacts only when no search is running and the key is -6 or -7, the two values that
     * MessagePanelScreen treats as answers.
     */
    public final void onKeyAction(int i, int j) {
        if (searching && (j == -6 || j == -7)) {
            super.onKeyAction(i, j);
            // If the notice being answered is the PIM failure, the form is rebuilt with resetForm.
            // Otherwise focus moves to the results and the current row is selected again.
            if (MessagePanelScreen.messageText.equals(ResourceLoader.pimNotSupported)) {
                ContentPanel.closeMessage();
                resetForm();
                searchButton.label = Strings.searchLabel;
                emailButton.label = Strings.sendLabel;
                return;
            }
            setFocus(resultList);
            if (resultList.items != null) {
                resultList.selectAt(resultList.selectedIndex);
            }
        }
    }

    /**
     * When a key moves focus from the recipient field into the results list, the last row is
     * selected rather than the row remembered in selectedIndex.
     */
    public final void onKey(int keyCode, int action) {
        Component component = focused;
        super.onKey(keyCode, action);
        if (component == emailInput && focused == resultList) {
            resultList.selectAt(resultList.items.length - 1);
        }
    }

    private Gauge nameInfo;
    private FormField nameInput;
    private TextComponent searchButton;
    private ItemList resultList;
    private Gauge emailInfo;
    private FormField emailInput;
    private TextComponent emailButton;
    /**
     * Each row holds {display text, phone number} from the last search that found at least one
     * match.
     */
    private String contactPairs[][];
    /**
     * This field is static, so its value is shared by every instance of the form.
     */
    public static boolean searching = true;
    private ContactFinder finder;
    private SmsSender friendTarget;
}

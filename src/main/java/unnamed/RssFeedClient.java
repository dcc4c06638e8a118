/*
 * Sends image, version and recipe requests through the RequestQueue base and turns their replies
 * into image cache entries, stored version notices or rebuilt meal data. Request methods queue the
 * calling screen in pendingCallbacks (requestVersion only when a screen is given) and enqueue a
 * message; processRecord routes each reply by type to a handler, after which queued screens are
 * notified. pendingImages limits each image id to one request until its reply or a failure, and
 * feeds keeps one version notice per feed id. onBeforeSend appends user id, top meals and
 * favourites to each message.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class RssFeedClient extends RequestQueue {

    private final ImageCache imageCache;
    /**
     * In-flight image ids, stored with the id as both key and value; an entry leaves on the reply
     * for that id, or all at once in onFailure.
     */
    private Hashtable pendingImages;
    /**
     * Version notices keyed by feed id, written by handleVersionReply and read by requestVersion.
     */
    private Hashtable feeds;
    /**
     * Waiting listeners as two-element Object arrays {screen, tag}; the tag only tells entries
     * apart in isQueued and is never passed to the listener.
     */
    private Vector pendingCallbacks;
    private final MealScreen context;
    public RssFeedClient(ImageCache imageCache, String endpoint, MealScreen context) {
        super(endpoint, context);
        this.imageCache=imageCache;
        this.context=context;

        this.pendingImages = new Hashtable();
        new Hashtable();
        this.feeds = (Hashtable)(new Hashtable());
        this.pendingCallbacks = new Vector();
         // All record types are registered before registerSchemas runs and the registry becomes
         // the serializer; the numeric ids and byte codes are passed as given.
         HandlerRegistry registry = new HandlerRegistry();
        // Record names must match the strings this class passes to Message, getChild, getField and
        // setField, such as "imagereply", "qty" and "customStatsMealName".
        registry.register((new RecordType("feedget", 0, (byte)0)));
        registry.register((new RecordType("feedreply", 1, (byte)0)));
        registry.register((new RecordType("imageget", 2, (byte)0)));
        registry.register((new RecordType("imagereply", 3, (byte)0)));
        registry.register((new RecordType("item", 4, (byte)0)));
        registry.register((new RecordType("link", 5, (byte)1)));
        registry.register((new RecordType("title", 6, (byte)1)));
        registry.register((new RecordType("desc", 7, (byte)1)));
        registry.register((new RecordType("image", 8, (byte)1)));
        registry.register((new RecordType("id", 9, (byte)1)));
        registry.register((new RecordType("stats", 10, (byte)0)));

        // Field names listed with a type are the ones read with getField or written with setField
        // on records of that type.
        SettingField[] fields = new SettingField[]{new SettingField("viewname", 1), new SettingField("viewtime", 3), new SettingField("viewcount", 2)};
        registry.register((new RecordType("page", 11, (byte)4, fields)));
        registry.register((new RecordType("imagedata", 12, (byte)5)));
        registry.register((new RecordType("width", 13, (byte)2)));
        registry.register((new RecordType("height", 14, (byte)2)));
        registry.register((new RecordType("user", 15, (byte)1)));
        registry.register((new RecordType("feedid", 16, (byte)1)));
        registry.register((new RecordType("versionget", 17, (byte)0)));
        registry.register((new RecordType("versionreply", 18, (byte)0)));
        registry.register((new RecordType("url", 20, (byte)1)));
        registry.register((new RecordType("message", 21, (byte)1)));
        registry.register((new RecordType("new", 22, (byte)2)));
        registry.register((new RecordType("recipeget", 23, (byte)0)));
        registry.register((new RecordType("recipereply", 24, (byte)0)));
        registry.register((new RecordType("recipe", 25, (byte)0)));
        registry.register((new RecordType("name", 26, (byte)1)));
        registry.register((new RecordType("instructions", 27, (byte)1)));
        registry.register((new RecordType("ingredients", 28, (byte)0)));
        fields = new SettingField[]{new SettingField("qty", 1), new SettingField("category", 1)};
        registry.register((new RecordType("ingredient", 29, (byte)1, fields)));
        registry.register((new RecordType("categories", 30, (byte)0)));
        registry.register((new RecordType("category", 31, (byte)1)));
        registry.register((new RecordType("customStatsMealTopList", 102, (byte)0)));
        fields = new SettingField[]{new SettingField("customStatsMealName", 1), new SettingField("customStatsMealViewCount", 2)};
        registry.register((new RecordType("customStatsMeal", 103, (byte)4, fields)));
        registry.register((new RecordType("customStatsMealFavourites", 104, (byte)0)));
        registry.register((new RecordType("customStatsUserId", 105, (byte)1)));

        RequestQueue.registerSchemas(registry);
        this.serializer = registry;
    }

    /**
     * Only three reply types are acted on: image and version replies run their handler and then
     * the matching notify method, while a recipe reply notifies from inside handleRecipeReply. Any
     * other type is ignored, and false is returned in every case.
     */
    public final boolean processRecord(Message message) {
        String name = message.type;
        if("imagereply".equals(name)) {
            // Image replies wake every waiting screen through onDataReply, not only the screens that
            // asked for this image.
            this.handleImageReply(message);
            this.notifyDataReply();
        } else if("versionreply".equals(name)) {
            this.handleVersionReply(message);
            this.notifyVersionReply();
        } else if("recipereply".equals(name)) {
            this.handleRecipeReply(message);
        }

        return false;
    }

    /**
     * Image data is cached under "rss:" plus the id, the same key requestImage looks up. Null data
     * passes the "rss:" prefix to removeImages, runs the garbage collector and stacks an error
     * panel; a non-empty array is cached as image bytes; an empty array caches the path
     * "/empty.png" for the id.
     */
    private void handleImageReply(Message message) {
        byte[] data = (byte[])message.getChild("imagedata").data;

        String id = (String) message.getChild("id").data;

        if(data==null){
            this.imageCache.removeImages("rss:");
            System.gc();
            context.navigator.showPanelStacked("error","Something went wrong, Please try again. If it still doesnt work, please restart the application and try again.", false);
        }else if (data != null && data.length > 0) {
            this.imageCache.addImageBytes("rss:" + id, data);
        } else {
            this.imageCache.addImagePath("rss:" + id, "/empty.png");
        }

        // The id leaves pendingImages in all three cases, so a later requestImage for an image
        // still missing from the cache sends a new request.
        this.clearPendingImage(id);
    }

    private void notifyVersionReply() {
        // A fresh list is swapped in before notifying. Screens that queue again during onVersionReply
        // then wait for the next reply instead of being notified in this pass.
        Vector callbacks = this.pendingCallbacks;
        this.pendingCallbacks = new Vector();

        for(int index = 0; index < callbacks.size(); ++index) {
            Object[] entry = (Object[])callbacks.elementAt(index);
            ReplyListener screen = (ReplyListener)entry[0];
            // Listeners are called in the order they were queued.
            screen.onVersionReply();
        }

    }

    private void notifyDataReply() {
        // Same swap as notifyVersionReply, so screens re-queued during onDataReply wait for the next
        // reply.
        Vector callbacks = this.pendingCallbacks;
        this.pendingCallbacks = new Vector();

        for(int index = 0; index < callbacks.size(); ++index) {
            Object[] entry = (Object[])callbacks.elementAt(index);
            ReplyListener screen = (ReplyListener)entry[0];
            screen.onDataReply();
        }

    }

    /**
     * Clears the request's slot, so a timeout is reported once, and forgets all in-flight image
     * ids so each can be requested again. Waiting screens stay queued.
     */
    public final void onFailure(String error, int code) {
        super.onFailure(error, code);
        this.pendingImages.clear();
        context.navigator.showPanelStacked("error", error, false);
    }

    /**
     * A later reply for the same feed id replaces the stored notice.
     */
    private void handleVersionReply(Message message) {
        String feedId = (String) message.getChild("feedid").data;
        NoticeMessage notice = new NoticeMessage(message);
        this.feeds.put(feedId, notice);
    }

    private void clearPendingImage(String id) {
        this.pendingImages.remove(id);
    }

    /**
     * The same id fills both the id and feedid children. The caller is queued before the request
     * is enqueued and is woken through onDataReply once handleRecipeReply finishes.
     */
    public final void requestRecipe(String id, ReplyListener screen, Object tag) {
        Message request = new Message("recipeget");
        request.addChild(new Message("id").setData(id));
        request.addChild(new Message("feedid").setData(id));
        this.queueCallback(screen, tag);
        this.enqueue(null, null, request, 60000L, 0);
        this.sendStats();
    }

    /**
     * Every derived field of mealData is reset to null first, so a reply with no children leaves
     * them all null and skips saveState, although listeners are still notified. Otherwise each
     * recipe gives parallel entries in options (ids), tags (names), payloads (instructions),
     * relations (category key indexes), sublists (ingredient triples) and ranges (hint indexes).
     * Strings the table does not know yet get indexes past its current counts and are collected
     * into the extra arrays.
     */
    private void handleRecipeReply(Message message) {
        ResourceTable data = context.mealData;
        Message[] recipes = message.children;
        data.options = null;
        data.tags = null;
        data.payloads = null;
        data.relations = (int[][])((int[][])null);
        data.sublists =(int[][][])  ((int[][][])null);
        data.ranges = (int[][])((int[][])null);
        data.extraNames = null;
        data.extraDescriptions = null;
        data.extraLabels = null;
        data.extraHints = null;
        data.extraIds = null;
        data.extraCaptions = null;
        if(recipes != null) {
            String[] strings = new String[recipes.length];
            String[] names = new String[recipes.length];
            String[] instructions = new String[recipes.length];
            int[][] categoryRefs = new int[recipes.length][];
            int[][][] ingredientRefs = new int[recipes.length][][];
            int[][] hintRefs = new int[recipes.length][];
            Vector ingredientCategories = new Vector();
            Vector categoryNames = new Vector();
            // Position 0 is the empty category, so ingredients with no category or a blank one get
            // position 0.
            categoryNames.addElement("");
            // Each counter numbers the new strings of one kind; each string is kept in the
            // matching Hashtable under its counter written in decimal, and that key later gives
            // its position in the extra array.
            int hintCounter = 0;
            int nameCounter = 0;
            int descCounter = 0;
            int labelCounter = 0;
            Hashtable newNames = new Hashtable();
            Hashtable newHints = new Hashtable();
            Hashtable newDescs = new Hashtable();
            Hashtable newLabels = new Hashtable();
            int categoryIndex = 0;

            for(int recipeIndex = 0; recipeIndex < recipes.length; ++recipeIndex) {
                strings[recipeIndex] = recipes[recipeIndex].getChild("id").data.toString();
                names[recipeIndex] = recipes[recipeIndex].getChild("name").data.toString();
                instructions[recipeIndex] = recipes[recipeIndex].getChild("instructions").data.toString();
                Message[] recipeCategories;
                // A categories node without children counts as an empty list; the same holds for
                // ingredients below.
                if((recipeCategories = recipes[recipeIndex].getChild("categories").children) == null) {
                    recipeCategories = new Message[0];
                }
                categoryRefs[recipeIndex] = new int[recipeCategories.length];

                for(categoryIndex = 0; categoryIndex < recipeCategories.length; ++categoryIndex) {
                    // Each reference is whatever indexOfKey returns for the category text; no new
                    // keys are added here.
                    categoryRefs[recipeIndex][categoryIndex] = data.indexOfKey(recipeCategories[categoryIndex].data.toString());
                }

                Message[] ingredients;
                if((ingredients = recipes[recipeIndex].getChild("ingredients").children) == null) {
                    ingredients = new Message[0];
                }
                // Sized for every ingredient, but only the first kept slots get filled, because
                // "*" entries take no slot.
                int[][] triples = new int[ingredients.length][];
                int[] hints = new int[ingredients.length];
                // hintIndex carries over between ingredients: each kept ingredient records the
                // index of the last "*" entry before it in the same recipe, or 0 if there was
                // none.
                int hintIndex = 0;
                int kept = 0;
                for(int ingredientIndex = 0; ingredientIndex < ingredients.length; ++ingredientIndex) {
                    // "*" quantities are stored as hints, not as measured ingredients
                    if(ingredients[ingredientIndex].getField("qty").toString().equals("*")) {
                        // An unknown hint gets an index just past the table's existing hints.
                        // Example: with getHintCount() at 4, the first new hint is stored under
                        // "0" with index 4, the next under "1" with index 5.
                        if((hintIndex = data.indexOfHint(ingredients[ingredientIndex].data.toString()))<0) {
                            newHints.put(""+hintCounter, ingredients[ingredientIndex].data.toString());
                            hintIndex = hintCounter+data.getHintCount();
                            ++hintCounter;
                        }
                    } else {
                        int nameIndex;
                        // Unknown names are numbered the same way, past getNameCount().
                        if((nameIndex = data.indexOfName(ingredients[ingredientIndex].data.toString()))<0) {
                            newNames.put(""+nameCounter, ingredients[ingredientIndex].data.toString());
                            nameIndex = nameCounter+data.getNameCount();
                            ++nameCounter;
                        }

                        String qty = ingredients[ingredientIndex].getField("qty").toString().trim();
                        String[] qtyParts;
                        // Only a quantity that contains a space and is at least three characters
                        // long is split, and only its first two parts are read. Otherwise the
                        // whole quantity goes into the second part: "3" gives {"", "3"} and an
                        // empty quantity gives {"", ""}.
                        if(qty.indexOf(" ")>=0 && qty.length()>=3) {
                            qtyParts = GameMidlet.splitString(qty, " ");
                        } else {
                            qtyParts = new String[]{"", ""};
                            if(qty.length() > 0) {
                                qtyParts[1] = qty;
                            }
                        }

                        int descIndex;
                        // The first part is looked up as a description and the second as a label;
                        // each one counts as new, with an index past the table's count, when its
                        // lookup returns -1.
                        if((descIndex = data.indexOfDesc(qtyParts[0])) == -1) {
                            newDescs.put(""+descCounter, qtyParts[0]);
                            descIndex = descCounter+data.getDescCount();
                            ++descCounter;
                        }

                        int labelIndex;
                        if((labelIndex = data.indexOfLabel(qtyParts[1])) == -1) {
                            newLabels.put(""+labelCounter, qtyParts[1]);
                            labelIndex = labelCounter+data.getLabelCount();
                            ++labelCounter;
                        }

                        // A null category becomes the empty string, which matches position 0.
                        String category = (String)ingredients[ingredientIndex].getField("category");
                        category = category==null?"":category.trim();
                        int categoryPosition;
                        // The position is the index in categoryNames, which becomes data.extraCaptions.
                        if((categoryPosition = categoryNames.indexOf(category))<0) {
                            categoryNames.addElement(category);
                            categoryPosition = categoryNames.indexOf(category);
                        }
                        // One entry per new name, in the order of extraNames.
                        if(nameIndex >= data.getNameCount()) {
                            ingredientCategories.addElement(new Integer(categoryPosition));
                        }
                        // Triples are ordered description index, label index, name index.
                        int[] triple = new int[]{descIndex, labelIndex, nameIndex};
                        triples[kept] = triple;
                        hints[kept] = hintIndex;
                        ++kept;
                    }
                }

                // The copies trim both arrays to the kept count, so a recipe's sublists and ranges
                // entries have equal length and match index by index.
                ingredientRefs[recipeIndex] = new int[kept][];
                hintRefs[recipeIndex] = new int[kept];
                System.arraycopy(triples, 0, ingredientRefs[recipeIndex], 0, kept);
                System.arraycopy(hints, 0, hintRefs[recipeIndex], 0, kept);
            }

            data.options = strings;
            data.tags = names;
            data.payloads = instructions;
            data.relations = categoryRefs;
            data.sublists = ingredientRefs;
            data.ranges = hintRefs;
            // extraIds[i] is the category position of extraNames[i], an index into extraCaptions.
            data.extraIds = new int[ingredientCategories.size()];
            for(int index = 0; index < data.extraIds.length; ++index) {
                data.extraIds[index] = ((Integer)ingredientCategories.elementAt(index)).intValue();
            }
            strings = new String[categoryNames.size()];
            categoryNames.copyInto(strings);
            data.extraCaptions = strings;
            // Read back by the decimal keys 0 to size-1, which each counter filled without gaps.
            strings = new String[newNames.size()];

            for(int index = 0; index < newNames.size(); ++index) {
                strings[index] = (String)newNames.get(""+index);
            }

            data.extraNames = strings;
            strings = new String[newDescs.size()];

            for(int index = 0; index < strings.length; ++index) {
                strings[index] = (String)newDescs.get(""+index);
            }

            data.extraDescriptions = strings;
            strings = new String[newLabels.size()];

            // hintCounter is reused as the loop index; its count is no longer needed, since
            // newHints.size() is read below.
            for(hintCounter = 0; hintCounter < strings.length; ++hintCounter) {
                strings[hintCounter] = (String)newLabels.get("" + hintCounter);
            }

            data.extraLabels = strings;
            strings = new String[newHints.size()];

            for(hintCounter = 0; hintCounter < strings.length; ++hintCounter) {
                strings[hintCounter] = (String)newHints.get("" + hintCounter);
            }

            data.extraHints = strings;
            // Persisting happens only after every field is set, and only when the reply had
            // recipes.
            this.context.saveState();
        }

        this.notifyDataReply();
    }

    /**
     * Screen and tag are compared by identity, so the same pair is queued once, while a different
     * tag object queues a second entry for the same screen.
     */
    private void queueCallback(ReplyListener screen, Object tag) {
        if(!this.isQueued(screen, tag)) {
            this.pendingCallbacks.addElement(new Object[]{screen, tag});
        }

    }

    private boolean isQueued(ReplyListener screen, Object tag) {
        for(int index = 0; index < this.pendingCallbacks.size(); ++index) {
            Object[] entry = (Object[])this.pendingCallbacks.elementAt(index);
            ReplyListener queued = (ReplyListener)entry[0];
            if(queued == screen && tag == entry[1]) {
                return true;
            }
        }

        return false;
    }

    private void markPendingImage(String id) {
        this.pendingImages.put(id, id);
    }

    /**
     * Hashtable.contains tests values, not keys; it works here because markPendingImage stores
     * each id as its own value.
     */
    private boolean isPendingImage(String id) {
        return this.pendingImages.contains(id);
    }

    private NoticeMessage getFeed(String feedId) {
        return (NoticeMessage) this.feeds.get(feedId);
    }

    /**
     * Same lookup with fetch set to true.
     */
    public final TiledImage requestImage(String feedId, String id, int width, int height, ReplyListener screen, Object tag) {
        return this.requestImage(feedId, id, width, height, screen, tag, true);
    }

    /**
     * Returns the cached image for "rss:" plus the id, or null. On a miss with fetch true, the
     * caller is queued on every call, but an imageget request is built only when the id is not
     * already pending, so repeated calls before the reply send one request. With fetch false a
     * miss queues nothing.
     */
    public final TiledImage requestImage(String feedId, String id, int width, int height, ReplyListener screen, Object tag, boolean fetch) {
        TiledImage image;
        if((image = this.imageCache.getImage("rss:" + id)) == null && fetch) {
            this.queueCallback(screen, tag);
            if(!this.isPendingImage(id)) {
                this.markPendingImage(id);
                Message request;
                (request = new Message("imageget")).addChild((new Message("feedid")).setData(feedId));
                request.addChild((new Message("id")).setData(id));
                request.addChild(new Message("width").setData(new Integer(width)));
                request.addChild(new Message("height").setData(new Integer(height)));
                this.sendStats();
                this.enqueue(null, null, request, 60000L, 0);
            }
        }

        return image;
    }

    /**
     * Appends three children to the message in this order: user id, top list, favourites.
     */
    public final void onBeforeSend(Message message) {
        this.addUserId(message);
        this.addTopMeals(message);
        this.addFavourites(message);
    }

    // Adds up to ten of the most viewed meals.
    private void addTopMeals(Message message) {
        Vector counts;
        int filled;
        // usageCounts holds {meal name, Integer count} arrays. The result is sized to at most 10
        // slots; the value put in filled on this line is reset to 0 on the next.
        Object[][] top = new Object[(filled = (counts = this.context.usageCounts).size() < 10?counts.size():10)][2];
        filled = 0;

        Object[] entry;
        for(int index = 0; index < counts.size(); ++index) {
            entry = (Object[])counts.elementAt(index);
            String mealName = (String)entry[0];
            int count = ((Integer)entry[1]).intValue();
            // Early entries fill the free slots in order. After that, an entry replaces the slot
            // with the lowest count, the first such slot on a tie, only when its own count is
            // strictly higher. Example: if the lowest of ten slots holds 3, an entry with 3 is
            // dropped and one with 5 takes that slot.
            if(filled < top.length) {
                top[filled++] = entry;
            } else {
                int minIndex = 0;
                int minCount = Integer.MAX_VALUE;

                int current;
                for(int slot = 0; slot < filled; ++slot) {
                    if((current = ((Integer)top[slot][1]).intValue())<minCount) {
                        minCount = current;
                        minIndex = slot;
                    }
                }

                if(minCount < count) {
                    top[minIndex] = new Object[]{mealName, new Integer(count)};
                    if(filled < top.length) {
                        ++filled;
                    }
                }
            }
        }

        // Meals are sent in slot order, not sorted by count.
        Message topList = new Message("customStatsMealTopList");

        for(int index = 0; index < filled; ++index) {
            entry = (Object[])top[index];
            Message meal;
            (meal = new Message("customStatsMeal")).setField("customStatsMealName", entry[0]);
            meal.setField("customStatsMealViewCount", (Integer)entry[1]);
            topList.addChild(meal);
        }

        message.addChild(topList);
    }

    /**
     * Each favourite is sent by record name only, with no view count.
     */
    private void addFavourites(Message message) {
        Message favourites = new Message("customStatsMealFavourites");
        Enumeration records = this.context.favourites.elements();

        while(records.hasMoreElements()) {
            Record record = (Record)records.nextElement();
            Message meal;
            (meal = new Message("customStatsMeal")).setField("customStatsMealName", record.name);
            favourites.addChild(meal);
        }

        message.addChild(favourites);
    }

    /**
     * The child's data is GameMidlet.getSessionTag().
     */
    private void addUserId(Message message) {
        Message userId;
        (userId = new Message("customStatsUserId")).setData(GameMidlet.getSessionTag());
        message.addChild(userId);
    }

    /**
     * Returns the notice stored for feedId, or null after enqueueing a versionget request. Version
     * requests are not marked as pending, so each call made before the reply arrives sends another
     * request. A null screen sends the request without queueing a listener.
     */
    public final NoticeMessage requestVersion(String feedId, String id, ReplyListener screen, Object tag) {
        NoticeMessage notice;
        if((notice = getFeed(feedId)) == null) {
            Message request;
            (request = new Message("versionget")).addChild((new Message("feedid")).setData(feedId));
            request.addChild(new Message("id").setData(id));
            if(screen!=null)
                this.queueCallback(screen, tag);
            this.enqueue(null, null, request, 60000L, 0);
        }

        return notice;
    }
}

/*
 * Keeps each player's research state (fully researched item stacks and partial "eaten" counts) and
 * a list of wireless item links in static memory, and saves them as one JSON file in the server's
 * world folder. The link, eaten-count and researched-item mutators return at once on the client
 * side. Otherwise they call loadGlobalData first, so the world's file is read once per world path,
 * then change the lists and call markDirty; the file is only written when flushIfDirty or
 * saveGlobalData runs. Item stacks go into the JSON as NBT strings. Files in the older layout,
 * with top-level researched/partial arrays, are buffered on load and given to the first player
 * record created afterwards. Share offers live only in memory, keyed by an increasing integer id.
 */
package com.example.javamode;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class JavaModeWorldData {
    /**
     * Pretty printing indents the saved JSON; saveGlobalData is the only user.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * One shared map for all callers, keyed by player UUID; loadGlobalData clears it whenever the
     * world path changes.
     */
    private static final Map<UUID, PlayerData> playerData = new HashMap<>();
    /**
     * Links from every dimension share this list; each link carries its own dimension id string to
     * tell them apart.
     */
    private static final List<WirelessItemLink> itemLinks = new ArrayList<>();

    /**
     * Volatile so a markDirty on one thread is seen by whichever thread next calls flushIfDirty.
     */
    private static volatile boolean dataDirty = false;

    /**
     * Only sets the flag; nothing reaches disk until flushIfDirty or saveGlobalData runs.
     */
    public static void markDirty() { dataDirty = true; }

    /**
     * The flag is cleared before saving, so a markDirty arriving during the save leaves it set for
     * the next flush, and saveGlobalData sets it again if writing fails.
     */
    public static void flushIfDirty(Level level) {
        if (dataDirty) { dataDirty = false; saveGlobalData(level); }
    }

    /**
     * Starts empty, so the first server-side loadGlobalData always reads the file; later calls
     * with the same world path return early.
     */
    private static String lastWorldPath = "";

    // Temporary storage for data from old global-file format (single-player migration)
    private static List<ItemStack> legacyResearched = null;
    /**
     * Both stay null unless the file had the old layout, and they are always set and cleared
     * together.
     */
    private static List<PartialEntry> legacyPartial = null;

    /**
     * Newness is checked before computeIfAbsent stores a record. Any lookup, including the
     * read-only getters, creates and keeps an empty record that is saved later. The first new
     * player seen after an old-layout load takes all buffered legacy entries, and the buffers are
     * then dropped so no one else gets them.
     */
    private static PlayerData getOrCreate(UUID player) {
        boolean isNewPlayer = !playerData.containsKey(player);
        PlayerData data = playerData.computeIfAbsent(player, k -> new PlayerData());
        // Apply pending legacy data once on first encounter (single-player migration)
        if (isNewPlayer && legacyResearched != null) {
            data.researched.addAll(legacyResearched);
            data.partial.addAll(legacyPartial);
            legacyResearched = null;
            legacyPartial = null;
        }
        return data;
    }

    /**
     * Orders by mod display name, then by namespace so two mods with the same display name stay
     * apart, then by item hover name, all case-insensitive.
     */
    public static final java.util.Comparator<ItemStack> MOD_AND_NAME_COMPARATOR = java.util.Comparator.comparing(JavaModeWorldData::getModDisplayName, String.CASE_INSENSITIVE_ORDER)
            .thenComparing(JavaModeWorldData::getModNamespace, String.CASE_INSENSITIVE_ORDER)
            .thenComparing(s -> s.getHoverName().getString(), String.CASE_INSENSITIVE_ORDER);

    /**
     * Empty stacks and a null registry key both fall back to "minecraft".
     */
    public static String getModNamespace(ItemStack stack) {
        if (stack.isEmpty()) return "minecraft";
        net.minecraft.resources.ResourceLocation res = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem());
        return res == null ? "minecraft" : res.getNamespace();
    }

    /**
     * Looks up a loaded mod whose id equals the namespace; when none is found, the namespace
     * itself is returned.
     */
    public static String getModDisplayName(ItemStack stack) {
        String namespace = getModNamespace(stack);
        return net.neoforged.fml.ModList.get().getModContainerById(namespace)
                .map(mod -> mod.getModInfo().getDisplayName())
                .orElse(namespace);
    }

    /**
     * A null or blank query matches every stack. Otherwise this is a substring test on text
     * lower-cased with the ROOT locale, so the query "ORE" matches an item named "Iron Ore".
     */
    public static boolean matchesSearch(ItemStack stack, String query) {
        if (query == null || query.isBlank()) return true;
        String lowerQuery = query.toLowerCase(java.util.Locale.ROOT);

        // Match item name, localized mod display name or namespace

        String lowerName = stack.getHoverName().getString().toLowerCase(java.util.Locale.ROOT);
        if (lowerName.contains(lowerQuery)) return true;

        String modName = getModDisplayName(stack).toLowerCase(java.util.Locale.ROOT);
        if (modName.contains(lowerQuery)) return true;

        String namespace = getModNamespace(stack).toLowerCase(java.util.Locale.ROOT);
        return namespace.contains(lowerQuery);
    }

    /**
     * Collects into a new list, so sorting leaves the stored researched list in insertion order.
     * Calling getResearchedItems creates a record for an unknown player.
     */
    public static List<ItemStack> getFilteredSortedResearchedItems(UUID player, String query) {
        List<ItemStack> list = new ArrayList<>();
        for (ItemStack item : getResearchedItems(player)) {
            if (matchesSearch(item, query)) list.add(item);
        }
        list.sort(MOD_AND_NAME_COMPARATOR);
        return list;
    }

    
    /**
     * There is no equals override, so two links are equal only if they are the same object;
     * removeItemLinks depends on this.
     */
    public static class WirelessItemLink {
        public final BlockPos source;
        public final BlockPos target;
        public final String dimension;
        
        public WirelessItemLink(BlockPos source, BlockPos target, String dimension) {
            this.source = source;
            this.target = target;
            this.dimension = dimension;
        }
    }
    
    /**
     * Returns the stored list itself, so callers see later changes and can change it directly.
     */
    public static List<WirelessItemLink> getItemLinks() {
        return itemLinks;
    }
    
    /**
     * Keeps at most one link per source per dimension by removing any earlier link from that
     * source first. Targets are not checked, so several sources can point at one target.
     */
    public static synchronized void addItemLink(Level level, BlockPos source, BlockPos target) {
        if (level.isClientSide()) return;
        loadGlobalData(level);
        String dim = level.dimension().location().toString();
        itemLinks.removeIf(link -> link.source.equals(source) && link.dimension.equals(dim));
        itemLinks.add(new WirelessItemLink(source, target, dim));
        markDirty();
    }

    /**
     * Drops every link in this level's dimension that starts or ends at pos. It marks the data
     * dirty even when nothing was removed.
     */
    public static synchronized void removeItemLink(Level level, BlockPos pos) {
        if (level.isClientSide()) return;
        loadGlobalData(level);
        String dim = level.dimension().location().toString();
        itemLinks.removeIf(link -> (link.source.equals(pos) || link.target.equals(pos)) && link.dimension.equals(dim));
        markDirty();
    }

    /**
     * Not filtered by dimension. Because removeAll uses identity here, only objects taken from
     * getItemLinks are removed.
     */
    public static synchronized void removeItemLinks(Level level, List<WirelessItemLink> linksToRemove) {
        if (level.isClientSide() || linksToRemove.isEmpty()) return;
        loadGlobalData(level);
        itemLinks.removeAll(linksToRemove);
        markDirty();
    }

    /**
     * count is a running total that addEatenCount changes in place.
     */
    public static class PartialEntry {
        public final ItemStack item;
        public int count;
        public PartialEntry(ItemStack item, int count) { this.item = item; this.count = count; }
    }

    /**
     * The list fields are final, but their contents change through the getters and mutators.
     */
    private static class PlayerData {
        final List<ItemStack> researched = new ArrayList<>();
        final List<PartialEntry> partial = new ArrayList<>();
    }

    /**
     * Returns the live list, not a snapshot.
     */
    public static List<ItemStack> getResearchedItems(UUID player) {
        return getOrCreate(player).researched;
    }

    public static List<PartialEntry> getPartialResearch(UUID player) {
        return getOrCreate(player).partial;
    }

    /**
     * Matches on item and components and ignores stack size. It returns 0 for an empty stack or
     * when there is no matching entry.
     */
    public static int getEatenCount(UUID player, ItemStack item) {
        if (item.isEmpty()) return 0;
        for (PartialEntry entry : getOrCreate(player).partial) {
            if (ItemStack.isSameItemSameComponents(entry.item, item)) return entry.count;
        }
        return 0;
    }

    /**
     * Adds to the first entry whose item and components match. Otherwise it stores a new entry
     * whose count starts at countToAdd.
     */
    public static void addEatenCount(Level level, UUID player, ItemStack item, int countToAdd) {
        if (level.isClientSide() || item.isEmpty()) return;
        loadGlobalData(level);
        PlayerData data = getOrCreate(player);
        boolean found = false;
        for (PartialEntry entry : data.partial) {
            if (ItemStack.isSameItemSameComponents(entry.item, item)) {
                entry.count += countToAdd;
                found = true;
                break;
            }
        }
        if (!found) {
            // The stored copy has size 1, so changes to the caller's stack never reach the saved
            // entry.
            ItemStack safeCopy = item.copy();
            safeCopy.setCount(1);
            data.partial.add(new PartialEntry(safeCopy, countToAdd));
        }
        markDirty();
    }

    /**
     * Removes every matching entry, and marks the data dirty even when none matched.
     */
    public static void clearEatenCount(Level level, UUID player, ItemStack item) {
        if (level.isClientSide() || item.isEmpty()) return;
        loadGlobalData(level);
        getOrCreate(player).partial.removeIf(entry -> ItemStack.isSameItemSameComponents(entry.item, item));
        markDirty();
    }

    /**
     * A stack whose item and components are already present is ignored without marking the data
     * dirty. For example, adding 64 dirt after 1 plain dirt changes nothing.
     */
    public static synchronized void addResearchedItem(Level level, UUID player, ItemStack item) {
        if (level.isClientSide()) return;
        loadGlobalData(level);
        PlayerData data = getOrCreate(player);
        for (ItemStack s : data.researched) {
            if (ItemStack.isSameItemSameComponents(s, item)) return;
        }
        ItemStack safeCopy = item.copy();
        safeCopy.setCount(1);
        data.researched.add(safeCopy);
        markDirty();
    }

    public static synchronized void removeResearchedItem(Level level, UUID player, ItemStack item) {
        if (level.isClientSide()) return;
        loadGlobalData(level);
        // Removes all entries that match by item and components; only a real removal triggers a
        // save.
        boolean removed = getOrCreate(player).researched.removeIf(s -> ItemStack.isSameItemSameComponents(s, item));
        if (removed) markDirty();
    }

    // --- Share ---

    public static class ShareOffer {
        public final UUID sender;
        public final String senderName;
        public final UUID recipient;
        /**
         * The list passed in is stored as given.
         */
        public final List<ItemStack> items;

        public ShareOffer(UUID sender, String senderName, UUID recipient, List<ItemStack> items) {
            this.sender = sender;
            this.senderName = senderName;
            this.recipient = recipient;
            this.items = items;
        }
    }

    /**
     * Never written by saveGlobalData, so pending offers exist only while the server runs.
     */
    private static final Map<Integer, ShareOffer> pendingShareOffers = new HashMap<>();
    /**
     * Ids start at 1 and count up, so none repeats during one run.
     */
    private static final java.util.concurrent.atomic.AtomicInteger nextShareOfferId = new java.util.concurrent.atomic.AtomicInteger(1);

    /**
     * The offer stays stored until removeShareOffer is called with this id.
     */
    public static int createShareOffer(UUID sender, String senderName, UUID recipient, List<ItemStack> items) {
        int id = nextShareOfferId.getAndIncrement();
        pendingShareOffers.put(id, new ShareOffer(sender, senderName, recipient, items));
        return id;
    }

    /**
     * Returns null for an unknown or already removed id.
     */
    public static ShareOffer getShareOffer(int id) {
        return pendingShareOffers.get(id);
    }

    public static void removeShareOffer(int id) {
        pendingShareOffers.remove(id);
    }

    // --- I/O ---

    public static synchronized void loadGlobalData(Level level) {
        // Does the work only the first time a given world path is seen; after that the in-memory
        // state is authoritative.
        if (level.isClientSide()) return;
        net.minecraft.server.MinecraftServer server = level.getServer();
        if (server == null) return;

        String worldPath = server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT).toString();
        if (worldPath.equals(lastWorldPath)) return;

        // Clears state from the previous world so it cannot leak into this one. lastWorldPath is
        // set before reading, so a missing or failed file is not retried.
        playerData.clear();
        itemLinks.clear();
        legacyResearched = null;
        legacyPartial = null;
        lastWorldPath = worldPath;

        try {
            var path = server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT);
            // When no file exists, the state simply stays empty.
            File file = path.resolve("javamode_research.json").toFile();
            if (file.exists()) {
                try (java.io.FileReader reader = new java.io.FileReader(file)) {
                    JsonObject root = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject();
                    RegistryAccess registryAccess = level.registryAccess();

                    if (root.has("players")) {
                        JsonObject playersObj = root.getAsJsonObject("players");
                        for (String uuidStr : playersObj.keySet()) {
                            UUID uuid;
                            // Keys that are not valid UUIDs are skipped.
                            try { uuid = UUID.fromString(uuidStr); } catch (IllegalArgumentException e) { continue; }
                            JsonObject playerObj = playersObj.getAsJsonObject(uuidStr);
                            // The legacy buffers were reset above, so this call never hands out
                            // migrated data.
                            PlayerData data = getOrCreate(uuid);

                            if (playerObj.has("researched")) {
                                JsonArray arr = playerObj.getAsJsonArray("researched");
                                for (JsonElement e : arr) {
                                    String nbtString = e.getAsString();
                                    CompoundTag tag = TagParser.parseTag(nbtString);
                                    // Stacks the registry cannot parse become EMPTY and are
                                    // skipped. Malformed NBT text makes parseTag throw instead,
                                    // which ends the whole load.
                                    ItemStack item = ItemStack.parse(registryAccess, tag).orElse(ItemStack.EMPTY);
                                    if (!item.isEmpty()) data.researched.add(item);
                                }
                            }

                            if (playerObj.has("partial")) {
                                JsonArray arr = playerObj.getAsJsonArray("partial");
                                for (JsonElement e : arr) {
                                    JsonObject entryObj = e.getAsJsonObject();
                                    String nbtString = entryObj.get("item").getAsString();
                                    // The stored count is used as it is.
                                    int count = entryObj.get("count").getAsInt();
                                    CompoundTag tag = TagParser.parseTag(nbtString);
                                    ItemStack item = ItemStack.parse(registryAccess, tag).orElse(ItemStack.EMPTY);
                                    if (!item.isEmpty()) data.partial.add(new PartialEntry(item, count));
                                }
                            }
                        }
                    } else if (root.has("researched") || root.has("partial")) {
                        // Old global format: buffer items and apply to the first player data created
                        List<ItemStack> migratedResearched = new ArrayList<>();
                        // The old layout holds one global list with no owner, so it is buffered
                        // for getOrCreate.
                        List<PartialEntry> migratedPartial = new ArrayList<>();

                        if (root.has("researched")) {
                            JsonArray arr = root.getAsJsonArray("researched");
                            for (JsonElement e : arr) {
                                String nbtString = e.getAsString();
                                CompoundTag tag = TagParser.parseTag(nbtString);
                                ItemStack item = ItemStack.parse(registryAccess, tag).orElse(ItemStack.EMPTY);
                                if (!item.isEmpty()) migratedResearched.add(item);
                            }
                        }

                        if (root.has("partial")) {
                            JsonArray arr = root.getAsJsonArray("partial");
                            for (JsonElement e : arr) {
                                JsonObject entryObj = e.getAsJsonObject();
                                String nbtString = entryObj.get("item").getAsString();
                                int count = entryObj.get("count").getAsInt();
                                CompoundTag tag = TagParser.parseTag(nbtString);
                                ItemStack item = ItemStack.parse(registryAccess, tag).orElse(ItemStack.EMPTY);
                                if (!item.isEmpty()) migratedPartial.add(new PartialEntry(item, count));
                            }
                        }

                        legacyResearched = migratedResearched;
                        legacyPartial = migratedPartial;
                    }

                    // Links are read in both layouts.
                    if (root.has("links")) {
                        JsonArray arr = root.getAsJsonArray("links");
                        for (JsonElement e : arr) {
                            JsonObject linkObj = e.getAsJsonObject();
                            // BlockPos.of unpacks the long written by asLong in saveGlobalData.
                            BlockPos source = BlockPos.of(linkObj.get("source").getAsLong());
                            BlockPos target = BlockPos.of(linkObj.get("target").getAsLong());
                            String dim = linkObj.get("dim").getAsString();

                            itemLinks.add(new WirelessItemLink(source, target, dim));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Loading stops at the first error. Whatever was read by then stays in memory, and the
            // next save writes only that.
            e.printStackTrace();
            // Keep the unreadable file: the next save writes a new one beside it
            File file = new File(worldPath, "javamode_research.json");
            file.renameTo(new File(file.getPath() + ".damaged"));
        }
    }

    /**
     * Rewrites the whole file from memory each time.
     */
    public static synchronized void saveGlobalData(Level level) {
        if (level.isClientSide()) return;
        net.minecraft.server.MinecraftServer server = level.getServer();
        if (server == null) return;

        try {
            var path = server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT);
            File file = path.resolve("javamode_research.json").toFile();

            JsonObject root = new JsonObject();
            RegistryAccess registryAccess = level.registryAccess();

            JsonObject playersObj = new JsonObject();
            // Every known player is written, even one with two empty lists.
            for (Map.Entry<UUID, PlayerData> entry : playerData.entrySet()) {
                PlayerData data = entry.getValue();
                JsonObject playerObj = new JsonObject();

                JsonArray researchedArr = new JsonArray();
                for (ItemStack item : data.researched) {
                    // Written in NBT text form, which TagParser reads back on load.
                    researchedArr.add(item.save(registryAccess, new CompoundTag()).toString());
                }
                playerObj.add("researched", researchedArr);

                JsonArray partialArr = new JsonArray();
                for (PartialEntry partialEntry : data.partial) {
                    JsonObject entryObj = new JsonObject();
                    entryObj.addProperty("item", partialEntry.item.save(registryAccess, new CompoundTag()).toString());
                    entryObj.addProperty("count", partialEntry.count);
                    partialArr.add(entryObj);
                }
                playerObj.add("partial", partialArr);

                playersObj.add(entry.getKey().toString(), playerObj);
            }
            // "players" is always written, so a file saved here never takes the old-layout branch
            // when loaded.
            root.add("players", playersObj);

            JsonArray linksArr = new JsonArray();
            for (WirelessItemLink link : itemLinks) {
                JsonObject linkObj = new JsonObject();
                linkObj.addProperty("source", link.source.asLong());
                linkObj.addProperty("target", link.target.asLong());
                linkObj.addProperty("dim", link.dimension);
                linksArr.add(linkObj);
            }
            root.add("links", linksArr);

            // FileWriter truncates the existing file before writing.
            try (java.io.FileWriter fileWriter = new java.io.FileWriter(file)) {
                GSON.toJson(root, fileWriter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Marking the data dirty again makes the next flushIfDirty retry the write.
            dataDirty = true; // retried at the next flush
        }
    }
}

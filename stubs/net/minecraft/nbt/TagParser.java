// Stand-in for Minecraft TagParser: SNBT text to tags and back, through adventure-nbt's TagStringIO.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.kyori.adventure.nbt.*;

public final class TagParser {
    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        try {
            return (CompoundTag) fromAdventure(TagStringIO.get().asCompound(text));
        } catch (IOException e) {
            throw new CommandSyntaxException(e.getMessage());
        }
    }

    static String write(CompoundTag tag) {
        try {
            return TagStringIO.get().asString((CompoundBinaryTag) toAdventure(tag));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BinaryTag toAdventure(Tag tag) {
        if (tag instanceof CompoundTag c) {
            Map<String, BinaryTag> map = new LinkedHashMap<>();
            for (String key : c.getAllKeys()) map.put(key, toAdventure(c.get(key)));
            return CompoundBinaryTag.from(map);
        }
        if (tag instanceof ListTag l) {
            List<BinaryTag> list = new ArrayList<>();
            for (Tag t : l) list.add(toAdventure(t));
            return ListBinaryTag.from(list);
        }
        if (tag instanceof StringTag s) return StringBinaryTag.stringBinaryTag(s.getAsString());
        if (tag instanceof IntArrayTag a) return IntArrayBinaryTag.intArrayBinaryTag(a.getAsIntArray());
        if (tag instanceof ByteTag b) return ByteBinaryTag.byteBinaryTag(b.getAsByte());
        if (tag instanceof IntTag i) return IntBinaryTag.intBinaryTag(i.getAsInt());
        if (tag instanceof LongTag l) return LongBinaryTag.longBinaryTag(l.getAsLong());
        // Tags of any type not handled above reach this cast; Minecraft writes every NBT type,
        // short, double and byte and long arrays included.
        return FloatBinaryTag.floatBinaryTag(((FloatTag) tag).getAsFloat());
    }

    private static Tag fromAdventure(BinaryTag tag) {
        if (tag instanceof CompoundBinaryTag c) {
            CompoundTag out = new CompoundTag();
            for (String key : c.keySet()) out.put(key, fromAdventure(c.get(key)));
            return out;
        }
        if (tag instanceof ListBinaryTag l) {
            ListTag out = new ListTag();
            for (BinaryTag t : l) out.add(fromAdventure(t));
            return out;
        }
        if (tag instanceof StringBinaryTag s) return StringTag.valueOf(s.value());
        if (tag instanceof IntArrayBinaryTag a) return new IntArrayTag(a.value());
        if (tag instanceof ByteBinaryTag b) return ByteTag.valueOf(b.value());
        if (tag instanceof IntBinaryTag i) return IntTag.valueOf(i.value());
        if (tag instanceof LongBinaryTag l) return LongTag.valueOf(l.value());
        if (tag instanceof FloatBinaryTag f) return FloatTag.valueOf(f.value());
        // SNBT holding such types, like 1s or 2.0d, parses in Minecraft but throws here.
        throw new IllegalArgumentException("Unsupported NBT type " + tag.type());
    }
}

/*
 * Part of the stand-in for the app maker's REST API server (for local runs and tests): the static
 * catalogue (grades, word books, daily tasks, words) read from apistandin/seed.json.
 */
package apistandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Read-only seed data. "{base}" in the seed becomes the stand-in's base URL. */
final class Catalogue {

    static final String SEED = "apistandin/seed.json";

    /** A word book: what the API shows plus its ordered words and its tasks. */
    static final class Book {
        String id;
        String name;
        String dictionaryId;
        int bookType;
        int coins;
        int status;
        List<String> tagNames = new ArrayList<>();
        List<String> words = new ArrayList<>();
        List<JsonObject> tasks = new ArrayList<>();

        JsonObject task(String taskId) {
            for (JsonObject t : tasks) {
                if (t.get("id").getAsString().equals(taskId)) return t;
            }
            return null;
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("name", name);
            o.addProperty("dictionary_id", dictionaryId);
            o.addProperty("book_type", bookType);
            o.addProperty("total_count", words.size());
            o.addProperty("coins", coins);
            o.addProperty("status", status);
            return o;
        }
    }

    final List<JsonObject> tags = new ArrayList<>();
    final Map<String, Book> books = new LinkedHashMap<>();
    final Map<String, JsonObject> words = new LinkedHashMap<>();

    static Catalogue load(String baseUrl) throws IOException {
        InputStream in = Catalogue.class.getClassLoader().getResourceAsStream(SEED);
        if (in == null) throw new IOException("missing resource " + SEED);
        String text;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            text = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
        JsonObject seed = new JsonParser().parse(text.replace("{base}", baseUrl)).getAsJsonObject();

        Catalogue c = new Catalogue();
        for (JsonElement e : seed.getAsJsonArray("tags")) c.tags.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("books")) {
            JsonObject o = e.getAsJsonObject();
            Book b = new Book();
            b.id = o.get("id").getAsString();
            b.name = o.get("name").getAsString();
            b.dictionaryId = o.has("dictionary_id") ? o.get("dictionary_id").getAsString() : "d1";
            b.bookType = o.has("book_type") ? o.get("book_type").getAsInt() : 0;
            b.coins = o.has("coins") ? o.get("coins").getAsInt() : 0;
            b.status = o.has("status") ? o.get("status").getAsInt() : 1;
            for (JsonElement t : o.getAsJsonArray("tags")) b.tagNames.add(t.getAsString());
            for (JsonElement w : o.getAsJsonArray("words")) b.words.add(w.getAsString());
            for (JsonElement t : o.getAsJsonArray("tasks")) b.tasks.add(t.getAsJsonObject());
            if (b.tasks.isEmpty()) throw new IOException("book " + b.id + " has no task");
            c.books.put(b.id, b);
        }
        for (JsonElement e : seed.getAsJsonArray("words")) {
            JsonObject o = e.getAsJsonObject();
            c.words.put(o.get("id").getAsString(), o);
        }
        for (Book b : c.books.values()) {
            for (String w : b.words) {
                if (!c.words.containsKey(w)) throw new IOException("book " + b.id + ": unknown word " + w);
            }
        }
        return c;
    }

    /**
     * Books of the tag names (comma-separated; null = any tag), in seed order, paid and offline
     * ones too: the app lists only the free, online ones.
     */
    List<Book> listedBooks(String tagNames) {
        List<String> wanted = tagNames == null || tagNames.isEmpty()
                ? null : java.util.Arrays.asList(tagNames.split(","));
        List<Book> out = new ArrayList<>();
        for (Book b : books.values()) {
            if (wanted != null && Collections.disjoint(wanted, b.tagNames)) continue;
            out.add(b);
        }
        return out;
    }

    /** VocabSense of a word, or null if unknown. */
    JsonObject sense(String vocabId) {
        JsonObject w = words.get(vocabId);
        if (w == null) return null;
        JsonObject sound = new JsonObject();
        String name = w.get("word").getAsString() + ".mp3";
        sound.addProperty("audio_us_name", name);
        sound.addProperty("ipa_us", w.get("ipa_us").getAsString());
        sound.add("audio_us_urls", w.has("audio_us_urls") ? w.get("audio_us_urls") : new JsonArray());
        JsonObject o = new JsonObject();
        o.addProperty("vocabulary_id", vocabId);
        o.addProperty("word", w.get("word").getAsString());
        o.add("sound", sound);
        o.add("senses", w.has("senses") ? w.get("senses") : new JsonArray());
        return o;
    }

    /** VocabExample of a word; an unknown word gets an empty list, so pairing by index holds. */
    JsonObject examples(String vocabId) {
        JsonObject w = words.get(vocabId);
        JsonObject o = new JsonObject();
        o.addProperty("vocab_id", vocabId);
        o.add("examples", w != null && w.has("examples") ? w.get("examples") : new JsonArray());
        return o;
    }
}

/*
 * Part of the stand-in for the app maker's REST API server (for local runs and tests): what the
 * server keeps per user (user books with their learning day and turn, check-ins). In memory only;
 * callers hold the ApiStandIn lock.
 */
package apistandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class UserState {

    final String id;
    final String nickname;
    String currentBookId;
    /** Material book id → user book. */
    final Map<String, UserBook> books = new LinkedHashMap<>();
    /** Check-in days (YYYY-MM-DD). */
    final TreeSet<String> checkins = new TreeSet<>();
    /** Last token of uc/checkin/token, null once used. */
    String checkinToken;

    UserState(String id, String nickname) {
        this.id = id;
        this.nickname = nickname;
    }

    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("nickname", nickname);
        return o;
    }

    static String today() {
        return LocalDate.now().toString();
    }

    /** One user's copy of a word book with its progress and its learning day. */
    static final class UserBook {
        final String id;
        final Catalogue.Book book;
        String taskId;
        final Set<String> learned = new LinkedHashSet<>();
        /** Vocab id → {retention, failed_count}. */
        final Map<String, int[]> stats = new HashMap<>();
        /** Learning day key, seconds learned that day, whether a turn of that day was finished. */
        String day;
        long learningTime;
        boolean dayDone;
        /** The turn: words not finished yet, per type. */
        final List<String> a = new ArrayList<>();
        final List<String> b = new ArrayList<>();
        final List<String> c = new ArrayList<>();

        UserBook(String id, Catalogue.Book book, String taskId) {
            this.id = id;
            this.book = book;
            this.taskId = taskId;
        }

        JsonObject task() {
            JsonObject t = book.task(taskId);
            return t != null ? t : book.tasks.get(0);
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.add("materialbook", book.toJson());
            o.addProperty("learning_task_id", taskId);
            o.addProperty("available", 1);
            o.addProperty("finish_count", learned.size());
            o.addProperty("total_count", book.words.size());
            return o;
        }

        boolean turnEmpty() {
            return a.isEmpty() && b.isEmpty() && c.isEmpty();
        }

        private boolean inTurn(String w) {
            return a.contains(w) || b.contains(w) || c.contains(w);
        }

        /** The next n unlearned words in book order that are not in the turn. */
        private List<String> nextUnlearned(int n) {
            List<String> out = new ArrayList<>();
            for (String w : book.words) {
                if (out.size() >= n) break;
                if (!learned.contains(w) && !inTurn(w)) out.add(w);
            }
            return out;
        }

        /** On the first call of a new date: a fresh day with turn 1 (new words, earlier failed words). */
        void ensureDay() {
            String today = today();
            if (today.equals(day)) return;
            day = today;
            learningTime = 0;
            a.clear();
            b.clear();
            c.clear();
            JsonObject task = task();
            a.addAll(nextUnlearned(task.get("new_count").getAsInt()));
            int reviews = task.has("review_count") ? task.get("review_count").getAsInt() : 0;
            for (String w : book.words) {
                if (b.size() >= reviews) break;
                int[] s = stats.get(w);
                if (learned.contains(w) && s != null && s[1] > 0) b.add(w);
            }
            dayDone = turnEmpty();
        }

        boolean canInitNextTurn() {
            return turnEmpty() && !nextUnlearned(1).isEmpty();
        }

        JsonObject statusJson() {
            ensureDay();
            JsonObject o = new JsonObject();
            o.addProperty("date", day);
            o.addProperty("learning_time", learningTime);
            o.addProperty("is_finished", turnEmpty());
            o.addProperty("can_init_next_turn", canInitNextTurn());
            return o;
        }

        /** Starts the next turn from the next unlearned words; a turn still open is kept. */
        void nextTurn() {
            ensureDay();
            if (!turnEmpty()) return;
            a.addAll(nextUnlearned(task().get("new_count").getAsInt()));
        }

        JsonObject wordTaskJson() {
            JsonObject o = new JsonObject();
            o.add("a_not_finished_items", items(a));
            o.add("b_not_finished_items", items(b));
            o.add("c_not_finished_items", items(c));
            return o;
        }

        private JsonArray items(List<String> ids) {
            JsonArray arr = new JsonArray();
            for (String w : ids) {
                JsonObject it = new JsonObject();
                it.addProperty("item_id", w);
                int[] s = stats.get(w);
                it.addProperty("retention", s == null ? 0 : s[0]);
                arr.add(it);
            }
            return arr;
        }

        /** Applies a review snapshot (PUT items/sync). The same growing snapshot may come again. */
        void applySnapshot(JsonObject record) {
            ensureDay();
            String[] keys = {"a_items", "b_items", "c_items", "a_items_known", "b_items_known", "c_items_known"};
            for (String key : keys) {
                JsonElement list = record.get(key);
                if (list == null || !list.isJsonArray()) continue;
                boolean known = key.endsWith("_known");
                for (JsonElement e : list.getAsJsonArray()) {
                    JsonObject wr = e.getAsJsonObject();
                    String w = wr.has("item_id") && !wr.get("item_id").isJsonNull()
                            ? wr.get("item_id").getAsString() : null;
                    if (w == null || !book.words.contains(w)) continue;
                    int retention = wr.has("retention") ? wr.get("retention").getAsInt() : 0;
                    int failed = wr.has("failed_count") ? wr.get("failed_count").getAsInt() : 0;
                    stats.put(w, new int[]{retention, failed});
                    if (known) {
                        learned.add(w);
                        a.remove(w);
                        b.remove(w);
                        c.remove(w);
                    }
                }
            }
            JsonElement date = record.get("date");
            if (date != null && !date.isJsonNull() && day.equals(date.getAsString())
                    && record.has("learning_time")) {
                learningTime = record.get("learning_time").getAsLong();
            }
            if (turnEmpty()) dayDone = true;
        }

        /** Starts the book again: nothing learned, no turn. */
        void reinit() {
            learned.clear();
            stats.clear();
            a.clear();
            b.clear();
            c.clear();
        }
    }

    /** uc/checkin/status. */
    String checkinStatus() {
        if (checkins.contains(today())) return "HAVE_CHECKIN";
        UserBook current = currentBookId == null ? null : books.get(currentBookId);
        if (current != null) {
            current.ensureDay();
            if (current.dayDone || current.turnEmpty()) return "NOT_YET_CHECKIN";
        }
        return "FORBIDDEN_CHECKIN_REQUIRED";
    }
}

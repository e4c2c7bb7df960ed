/*
 * Reads and writes warnings as a pretty-printed Gson document with a "version" number of 2 and a
 * "warnings" array. Gson binds Warning objects by reflection, except that WarningLevel is stored
 * as its ordinal number and WarningPosition as an object whose missing fields get defaults. Each
 * read, readAll and write replaces mJson, the document last handled, which getWarnings returns;
 * getWarnings therefore needs one of those calls first.
 */
package com.pelsatec.warnings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.pelsatec.PelsaTecException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonFormat implements WarningsInput, WarningsOutput {
    private static class Document {
        /**
         * Gson writes this final field too, so every written document carries "version": 2, the
         * value read compares incoming versions against.
         */
        final int version = 2;

        Collection<Warning> warnings = null;
    }

    @NotNull
    @Override
    public String[] names() {
        return new String[]{"json"};
    }

    @NotNull
    @Override
    public String[] extensions() {
        return new String[]{"json"};
    }

    Document mJson = null;


    private static class LevelSerializer implements JsonSerializer<WarningLevel>, JsonDeserializer<WarningLevel> {

        @Override
        public WarningLevel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Takes a JSON number as an index into WarningLevel.values(), so stored files depend
            // on the enum's constant order; a number outside 0 to values().length - 1 throws
            // ArrayIndexOutOfBoundsException.
            return WarningLevel.values()[json.getAsInt()];
        }

        @Override
        public JsonElement serialize(WarningLevel src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.ordinal());
        }
    }

    private static class PositionSerializer implements JsonSerializer<WarningPosition>, JsonDeserializer<WarningPosition> {

        private int get(JsonObject object, String field, int defaultValue) {
            JsonElement res = object.get(field);
            return res == null ? defaultValue : res.getAsInt();
        }

        private String get(JsonObject object, String field, String defaultValue) {
            JsonElement res = object.get(field);
            return res == null ? defaultValue : res.getAsString();
        }

        @Override
        public WarningPosition deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject object = json.getAsJsonObject();

            String file = get(object, "file", null);
            int line = get(object, "line", 1);
            int endLine = get(object, "endLine", line);
            int column = get(object, "column", 1);
            int endColumn = get(object, "endColumn", column);

            WarningPosition position;
            // When the constructor rejects the values, the shared DEFAULT position is returned and
            // any navigation data in the object is dropped.
            try {
                position = new WarningPosition(file, line, endLine, column, endColumn);
            } catch (PelsaTecException e) {
                return WarningPosition.DEFAULT;
            }


            JsonElement navigation = object.get("navigation");


            // An explicit JSON null counts as absent, leaving navigation as the constructor set
            // it.
            if (navigation != null && !navigation.isJsonNull()) {
                position.navigation = context.deserialize(navigation, NavigationInfo.class);
            }

            return position;
        }

        @Override
        public JsonElement serialize(WarningPosition src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject object = new JsonObject();
            // Leaving out a null file matches deserialize, which reads a missing file as null.
            if (src.file != null) {
                object.addProperty("file", src.file);
            }
            object.addProperty("line", src.line);
            object.addProperty("endLine", src.endLine);
            object.addProperty("column", src.column);
            object.addProperty("endColumn", src.endColumn);
            if(src.navigation != null) {
                object.add("navigation", context.serialize(src.navigation));
            }
            return object;
        }
    }

    private Gson gson() {
        return new GsonBuilder()
                .setPrettyPrinting()
                .registerTypeAdapter(WarningLevel.class, new LevelSerializer())
                .registerTypeAdapter(WarningPosition.class, new PositionSerializer())
                .create();
    }

    @Nullable
    @Override
    public WarningsSet read(
            @NotNull BufferedReader reader,
            @Nullable BiConsumer<Integer, Integer> funcOutputAboutIncorrectVersion) {

        mJson = new Document();
        // Parsed to a tree first so the version can be checked before binding; the top level must
        // be a JSON object for this cast.
        JsonObject jsonObject = (JsonObject) new JsonParser().parse(reader);
        JsonElement jsonElement = jsonObject.get("version");
        // Binds when version is missing, at most 2, or no callback was given. Example: version 3
        // with a callback calls accept(3, 2) and returns null, leaving mJson as an empty Document;
        // version 3 without a callback is read anyway.
        if (jsonElement == null || jsonElement.getAsInt() <= mJson.version || funcOutputAboutIncorrectVersion == null) {
            mJson = gson().fromJson(jsonObject, Document.class);
            WarningsSet set = new WarningsSet();
            if (mJson.warnings != null) {
                set.addAll(mJson.warnings);
            }
            return set;
        }
        funcOutputAboutIncorrectVersion.accept(jsonElement.getAsInt(), mJson.version);

        return null;
    }

    @NotNull
    @Override
    public List<Warning> readAll(@NotNull BufferedReader reader) {
        // Binds directly, without the version check that read performs.
        mJson = gson().fromJson(reader, Document.class);
        List<Warning> data = new ArrayList<>();
        if (mJson.warnings != null) {
            data.addAll(mJson.warnings);
        }
        return data;
    }

    @Override
    public void write(
            @Nullable String projectPath,
            @NotNull WarningsSet warnings, @NotNull BufferedWriter writer) {
        mJson = new Document();
        // The set itself is stored, not a copy, so getWarnings after write returns that same set.
        mJson.warnings = warnings;

        gson().toJson(mJson, writer);
    }

    @Nullable
    public Collection<Warning> getWarnings() {
        return mJson.warnings;
    }
}

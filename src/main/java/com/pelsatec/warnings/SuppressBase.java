/*
 * Keeps the set of suppressed warnings and answers whether a given analyzer warning is in it. Each
 * Warning becomes a SuppressedWarning key made of the source file's base name, the code, the
 * digit-normalized message and three navigation hashes. The Gson names fix the JSON keys used when
 * the set is stored. isSuppressed builds such a key and looks it up in the set, so matching relies
 * on equals and hashCode agreeing.
 */
package com.pelsatec.warnings;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class SuppressBase {
    //Класс для хранения данных о подавляемом/подавленном предупреждении.
    public static class SuppressedWarning {
        @SerializedName("FileName")
        @NotNull public String fileName = "";
        @SerializedName("ErrorCode")
        @NotNull public String  errorCode = "";
        @SerializedName("Message")
        @NotNull public String  message = "";
        @SerializedName("CodePrev")
        public int codePrev = 0;
        @SerializedName("CodeCurrent")
        public int codeCurrent = 0;
        @SerializedName("CodeNext")
        public int codeNext = 0;

        /**
         * Lets Gson build instances that start from the field defaults before filling them.
         */
        public SuppressedWarning() {
        }

        /**
         * Only the file name without directories is kept, so same-named files in different folders
         * match. The message goes through fixErrorString, so changed numbers inside the text still
         * match. With no position or navigation, the three hashes stay 0.
         */
        public SuppressedWarning(@NotNull Warning warning) {
            if (!warning.positions.isEmpty() && warning.positions.get(0).file != null)
                fileName = new File(warning.positions.get(0).file).getName();
            Optional<NavigationInfo> navigationInfo = warning.getPosition().map(p -> p.navigation);
            errorCode = warning.code;
            message = Warning.fixErrorString(warning.message);
            codePrev = navigationInfo.map(n -> n.previousLine).orElse(0);
            codeCurrent = navigationInfo.map(n -> n.currentLine).orElse(0);
            codeNext = navigationInfo.map(n -> n.nextLine).orElse(0);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof SuppressedWarning)) return false;
            SuppressedWarning w2 = (SuppressedWarning) o;
            return fileName.equals(w2.fileName) && errorCode.equals(w2.errorCode) && message.equals(w2.message)
                && codePrev == w2.codePrev && codeCurrent == w2.codeCurrent && codeNext == w2.codeNext;
        }

        /**
         * Hashes a subset of what equals compares, so equal keys always share a hash.
         */
        @Override
        public int hashCode() {
            return Objects.hash(fileName, errorCode, message);
        }
    }

    //Проверяет, содержится ли данное предупреждение в списке подавленных.
    public boolean isSuppressed(@NotNull Warning warning) {
        return warnings.contains(new SuppressedWarning(warning));
    }

    public int version = 1;

    @NotNull public Set<SuppressedWarning> warnings = new HashSet<>();
}

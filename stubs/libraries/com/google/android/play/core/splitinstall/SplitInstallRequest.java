// Stand-in for com.google.android.play.core.splitinstall.SplitInstallRequest (+ Builder): the languages to install.
package com.google.android.play.core.splitinstall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Names languages only; the library's requests also name modules through addModule.
 */
public class SplitInstallRequest {
    private final List<Locale> languages;

    private SplitInstallRequest(List<Locale> languages) {
        this.languages = Collections.unmodifiableList(new ArrayList<>(languages));
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<Locale> getLanguages() {
        return languages;
    }

    public static class Builder {
        private final List<Locale> languages = new ArrayList<>();

        private Builder() {
        }

        public Builder addLanguage(Locale language) {
            languages.add(language);
            return this;
        }

        public SplitInstallRequest build() {
            return new SplitInstallRequest(languages);
        }
    }
}

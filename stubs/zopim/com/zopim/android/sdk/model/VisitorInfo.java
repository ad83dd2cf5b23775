package com.zopim.android.sdk.model;

/**
 * Stand-in for the Zopim chat SDK, which cannot be had here (README, "Stand-ins"): the visitor
 * whom the chat screen names.
 */
public class VisitorInfo {

    private final String name;

    private VisitorInfo(Builder builder) {
        name = builder.name;
    }

    public String getName() {
        return name;
    }

    public static class Builder {
        private String name = "";

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder email(String email) {
            return this;
        }

        public Builder phoneNumber(String phoneNumber) {
            return this;
        }

        public VisitorInfo build() {
            return new VisitorInfo(this);
        }
    }
}

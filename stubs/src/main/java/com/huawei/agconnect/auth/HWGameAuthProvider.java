package com.huawei.agconnect.auth;

/** Stands in for the AGConnect games auth provider (credential builder). */
public class HWGameAuthProvider {
    public static class Builder {
        private String playerId;

        public Builder setPlayerSign(String sign) {
            return this;
        }

        public Builder setPlayerId(String id) {
            playerId = id;
            return this;
        }

        public Builder setDisplayName(String name) {
            return this;
        }

        public Builder setImageUrl(String url) {
            return this;
        }

        public Builder setPlayerLevel(int level) {
            return this;
        }

        public Builder setSignTs(String ts) {
            return this;
        }

        public AGConnectAuthCredential build() {
            return new AGConnectAuthCredential(playerId);
        }
    }
}

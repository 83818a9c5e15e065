package io.github.quavovo.oneshade;

public final class R {

    private R() {
    }

    public static final class string {
        public static int module_description = 0x7f010000;

        private string() {
        }
    }
}

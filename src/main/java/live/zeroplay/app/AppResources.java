/*
 * Holds the integer resource identifiers that the app's Java code uses for its colours, drawables,
 * layout, launcher icons, strings, themes and XML files, with one nested class per resource type.
 */
package live.zeroplay.app;

/**
 * Resource identifiers of the app.
 */
public final class AppResources {
    /**
     * The private constructor, like the one in each nested class, stops these holders from being
     * instantiated, since they only carry static fields.
     */
    private AppResources() {
    }

    public static final class color {
        /**
         * These fields are plain static ints rather than final constants, so they cannot be used
         * as switch case labels and can be reassigned at run time.
         */
        public static int ic_launcher_background = 0x7f06003f;
        public static int zpFondo = 0x7f060065;

        private color() {
        }
    }

    public static final class drawable {
        public static int banner = 0x7f08004f;
        public static int splash = 0x7f0800bf;
        public static int zp_atras = 0x7f0800c3;

        private drawable() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7f0d001c;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_background = 0x7f0e0001;
        public static int ic_launcher_foreground = 0x7f0e0002;
        public static int ic_launcher_round = 0x7f0e0003;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f10001c;
        public static int custom_url_scheme = 0x7f100024;
        public static int package_name = 0x7f10005a;
        public static int title_activity_main = 0x7f10005d;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 0x7f110005;
        public static int AppTheme_NoActionBar = 0x7f110006;
        public static int AppTheme_NoActionBarLaunch = 0x7f110007;

        private style() {
        }
    }

    public static final class xml {
        public static int config = 0x7f130000;
        public static int file_paths = 0x7f130001;

        private xml() {
        }
    }
}

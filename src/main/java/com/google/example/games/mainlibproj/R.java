package com.google.example.games.mainlibproj;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static final int crop_image = 2131165334;
        public static final int btn_cancel = 2131165296;
        public static final int btn_done = 2131165298;
        public static final int done_cancel_bar = 2131165349;
        public static final int changing = 2131165305;
        public static final int always = 2131165260;
        public static final int never = 2131165427;
    }

    public static final class layout {
        private layout() {}

        public static final int crop__activity_crop = 2131296289;
        public static final int crop__layout_done_cancel = 2131296290;
    }

    public static final class attr {
        private attr() {}

        public static final int showHandles = 2130837785;
        public static final int showCircle = 2130837783;
        public static final int showThirds = 2130837787;
        public static final int highlightColor = 2130837668;
        public static final int cropImageStyle = 2130837629;
    }

    public static final class color {
        private color() {}

        public static final int crop__selector_pressed = 2130968665;
        public static final int crop__button_text = 2130968663;
        public static final int crop__button_bar = 2130968662;
        public static final int crop__selector_focused = 2130968664;
    }

    public static final class string {
        private string() {}

        public static final int crop__saving = 2131427409;
        public static final int crop__pick_error = 2131427408;
        public static final int crop__wait = 2131427410;
        public static final int crop__done = 2131427407;
        public static final int crop__cancel = 2131427406;

        public static final int facebook_app_id = 2131427413;
        public static final int firebase_database_url = 2131427415;
        public static final int gcm_defaultSenderId = 2131427417;
        public static final int default_web_client_id = 2131427411;
        public static final int google_api_key = 2131427419;
        public static final int google_storage_bucket = 2131427422;
        public static final int google_app_id = 2131427420;
    }

    public static final class drawable {
        private drawable() {}

        public static final int crop__selectable_background = 2131099914;
        public static final int staticon = 2131100035;
        public static final int crop__divider = 2131099911;
        public static final int crop__ic_done = 2131099913;
        public static final int crop__tile = 2131099916;
        public static final int crop__texture = 2131099915;
        public static final int crop__ic_cancel = 2131099912;
    }

    public static final class dimen {
        private dimen() {}

        public static final int crop__bar_height = 2131034381;
    }

    public static final class style {
        private style() {}

        public static final int Crop_ActionButtonText_Cancel = 2131493038;
        public static final int Crop_DoneCancelBar = 2131493040;
        public static final int Crop_ActionButtonText_Done = 2131493039;
        public static final int Crop = 2131493035;
        public static final int Crop_ActionButtonText = 2131493037;
        public static final int Crop_ActionButton = 2131493036;
    }

    public static final class styleable {
        private styleable() {}

        public static final int CropImageView_showCircle = 1;
        public static final int CropImageView_showThirds = 3;
        public static final int CropImageView_showHandles = 2;
        public static final int CropImageView_highlightColor = 0;

        public static final int[] CropImageView = new int[]{
                2130837668,
                2130837783,
                2130837785,
                2130837787
        };

    }

}

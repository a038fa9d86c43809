package ru.norroren.sdk;

public final class R {
    public static final class styleable {
        public static final int MaskedEditText_allowed_chars = 1;
        public static final int MaskedEditText_char_representation = 3;
        public static final int MaskedEditText_denied_chars = 2;
        public static final int MaskedEditText_mask = 0;

        public static final int[] MaskedEditText = {
            2130772259, 2130772260, 2130772261, 2130772262
        };
    }

    public static final class string {

        public static final int app_name = 2131165650;

        public static final int cardEditTextHint = 2131165342;
        public static final int cvvEditTextHint = 2131165359;
        public static final int expireEditTextHint = 2131165404;
        public static final int homeDescriptionText = 2131165413;
        public static final int invoiceText = 2131165421;
        public static final int payButtonText = 2131165502;
        public static final int sendSmsDescriptionText = 2131165536;
        public static final int successDescriptionText = 2131165553;
    }

    public static final class layout{
        public static final int activity_3ds = 2130968602;
        public static final int form_main_embedded = 2130968641;
        public static final int form_main_standalone = 2130968642;
        public static final int info_toast = 2130968645;
    }

    public static final class id {
        public static final int ivCard = 2131689662;
        public static final int retryText = 2131689673;
        public static final int loading = 2131689622;

        public static final int amountText = 2131689748;
        public static final int cardEditText = 2131689663;
        public static final int cardImageView = 2131689664;
        public static final int closeImageView = 2131689756;
        public static final int codeEditText = 2131689753;
        public static final int codeLinearLayout = 2131689752;
        public static final int contentScroll = 2131689657;
        public static final int cvvEditText = 2131689667;
        public static final int errorLinearLayout = 2131689670;
        public static final int errorText = 2131689671;
        public static final int expireEditText = 2131689666;
        public static final int findedCardLinearLayout = 2131689661;
        public static final int header = 2131689746;
        public static final int ivCamera = 2131689665;
        public static final int ivPhoneInfo = 2131689751;
        public static final int loadingFrameLayout = 2131689755;
        public static final int mainButton = 2131689674;
        public static final int mainLinearLayout = 2131689658;
        public static final int merchandise = 2131689747;
        public static final int phoneEditText = 2131689750;
        public static final int phoneLinearLayout = 2131689749;
        public static final int retryLinearLayout = 2131689672;
        public static final int successLinearLayout = 2131689669;
        public static final int tvInvoice = 2131689754;
        public static final int webview = 2131689621;
    }

    public static final class drawable {
        public static final int bg_code_edit_focused = 2130837584;
        public static final int bg_code_edit_normal = 2130837585;
        public static final int bg_code_edit_selector = 2130837586;
        public static final int bg_edittext_red = 2130837590;
        public static final int bg_form_embedded = 2130837592;
        public static final int bg_form_overlay = 2130837593;
        public static final int btn_main_default = 2130837601;
        public static final int btn_main_disabled = 2130837602;
        public static final int btn_main_embed_default = 2130837603;
        public static final int btn_main_embed_disabled = 2130837604;
        public static final int btn_main_embed_pressed = 2130837605;
        public static final int btn_main_embed_selector = 2130837606;
        public static final int btn_main_pressed = 2130837607;
        public static final int btn_main_selector = 2130837608;
        public static final int camera = 2130837615;
        public static final int card = 2130837616;
        public static final int close = 2130837630;
        public static final int cvv = 2130837673;
        public static final int expire = 2130837685;
        public static final int fail = 2130837686;
        public static final int fail2 = 2130837687;
        public static final int ic_info = 2130837800;
        public static final int ic_refresh = 2130837852;
        public static final int logo = 2130837883;
        public static final int logo2 = 2130837884;
        public static final int ninja_star_purple = 2130837900;
        public static final int ninja_star_yellow = 2130837901;
        public static final int phone = 2130837907;
        public static final int progress_star = 2130837913;
        public static final int spinning_star_purple = 2130837931;
        public static final int spinning_star_yellow = 2130837932;
        public static final int success = 2130837937;

        public static final int master = 2130837885;

        public static final int bg_edittext = 2130837588;
        public static final int bg_edittext_green = 2130837589;
        public static final int visa = 2130837965;
    }

    public static final class color{
        public static final int text_color_primary = 2131624382;
        public static final int text_color_secondary = 2131624383;
    }

    public static final class attr {
        public static final int allowed_chars = 2130772260;
        public static final int char_representation = 2130772262;
        public static final int denied_chars = 2130772261;
        public static final int mask = 2130772259;
    }
}

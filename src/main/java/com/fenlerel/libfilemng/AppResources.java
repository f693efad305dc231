/*
 * Maps the app's generated resource ids onto fixed class and field names, so library code compiled
 * against these names reads the real ids at run time. Each nested class holds one resource kind
 * and only the fields that kind needs; the outer class and every nested class have private
 * constructors, so they only group static fields. The values are ids from com.fenlerel.filemano.R,
 * which the build generates, so they are compared and passed to resource calls but not stored
 * across builds. Some names appear in two groups with the same value, such as app_name, close and
 * secure_mode.
 */
package com.fenlerel.libfilemng;

import com.fenlerel.filemano.R;

/**
 * The resource ids of the app under the names the older library code uses for them: each nested
 * class names one kind of resource in com.fenlerel.filemano.R (MenuIds are view and menu-item ids,
 * Ids are layouts).
 */
public final class AppResources {
    /**
     * No instances: every member is a static field or a nested class.
     */
    private AppResources() {
    }

    /**
     * Theme attribute ids: the value names an attribute, and the actual colour or drawable is
     * found by resolving it through the current theme.
     */
    public static final class AttrIds {
        private AttrIds() {
        }
        public static final int fb_list_item_bg = R.attr.fb_list_item_bg;
    }

    /**
     * Also a theme attribute id, under a second group name; it is resolved through the theme in
     * the same way.
     */
    public static final class Attrs {
        private Attrs() {
        }
        public static final int fb_secure_background = R.attr.fb_secure_background;
    }

    /**
     * Colour resource ids; a colour value is read with the resources or ContextCompat, not used as
     * the raw int.
     */
    public static final class ColorIds {
        private ColorIds() {
        }
        public static final int analyzer_chart_used_space = R.color.analyzer_chart_used_space;
    }

    /**
     * Dimension resource ids; pixel sizes are read through Resources for the current density.
     */
    public static final class DimenIds {
        private DimenIds() {
        }
        public static final int file_list_padding = R.dimen.file_list_padding;
    }

    /**
     * Drawable resource ids, kept in alphabetical order; the same R.drawable values that
     * LibraryType uses for its category icons appear here for the library code.
     */
    public static final class DrawableIds {
        private DrawableIds() {
        }
        public static final int h_audio = R.drawable.h_audio;
        public static final int h_docs = R.drawable.h_docs;
        public static final int h_image = R.drawable.h_image;
        public static final int h_video = R.drawable.h_video;
        public static final int ic_app_placeholder = R.drawable.ic_app_placeholder;
        public static final int ic_category_archive = R.drawable.ic_category_archive;
        public static final int ic_cloud = R.drawable.ic_cloud;
        public static final int ic_dns_grey600_24dp = R.drawable.ic_dns_grey600_24dp;
        public static final int ic_downloads = R.drawable.ic_downloads;
        public static final int ic_file_download_grey600_24dp = R.drawable.ic_file_download_grey600_24dp;
        public static final int ic_folder_grey600_24dp = R.drawable.ic_folder_grey600_24dp;
        public static final int ic_ftp = R.drawable.ic_ftp;
        public static final int ic_nd_add_account = R.drawable.ic_nd_add_account;
        public static final int ic_nd_osdrive = R.drawable.ic_nd_osdrive;
        public static final int ic_nd_remoteshares = R.drawable.ic_nd_remoteshares;
        public static final int ic_network = R.drawable.ic_network;
        public static final int ic_public_grey600_24dp = R.drawable.ic_public_grey600_24dp;
        public static final int ic_remote_shares = R.drawable.ic_remote_shares;
        public static final int ic_security = R.drawable.ic_security;
        public static final int ic_shortcut = R.drawable.ic_shortcut;
        public static final int ic_warning_grey600_24dp = R.drawable.ic_warning_grey600_24dp;
        public static final int selection = R.drawable.selection;
    }

    /**
     * Despite the group name, these are layout ids from R.layout, passed to a LayoutInflater to
     * build views.
     */
    public static final class Ids {
        private Ids() {
        }
        /**
         * Layout ids here pair with view ids in MenuIds: a view found in one of these layouts is
         * looked up by an R.id value from that group.
         */
        public static final int app_promo_card = R.layout.app_promo_card;
        public static final int file_list_item_two_rows = R.layout.file_list_item_two_rows;
        public static final int icon_two_list_item = R.layout.icon_two_list_item;
        public static final int image_viewer_fragment = R.layout.image_viewer_fragment;
        public static final int list_item_select_printer = R.layout.list_item_select_printer;
        public static final int progress_one_list_item_grid = R.layout.progress_one_list_item_grid;
        public static final int progress_two_list_item = R.layout.progress_two_list_item;
        public static final int select_printer = R.layout.select_printer;
        public static final int smb_login = R.layout.smb_login;
        public static final int yes_no_checkbox_support_dialog = R.layout.yes_no_checkbox_support_dialog;
    }

    /**
     * Despite the group name, these are R.id values: menu item ids compared in menu callbacks, and
     * view ids passed to findViewById after a layout from Ids is inflated.
     */
    public static final class MenuIds {
        private MenuIds() {
        }
        public static final int add_bookmark = R.id.add_bookmark;
        public static final int add_printer_button = R.id.add_printer_button;
        public static final int app_promo_action = R.id.app_promo_action;
        public static final int app_promo_body = R.id.app_promo_body;
        public static final int app_promo_image = R.id.app_promo_image;
        public static final int app_promo_title = R.id.app_promo_title;
        public static final int cancel_button = R.id.cancel_button;
        public static final int card_view = R.id.card_view;
        public static final int compress = R.id.compress;
        public static final int cut = R.id.cut;
        public static final int delete = R.id.delete;
        public static final int delete_bookmark = R.id.delete_bookmark;
        public static final int dont_ask = R.id.dont_ask;
        public static final int drawer_top_header_view = R.id.drawer_top_header_view;
        public static final int entry_item_menu = R.id.entry_item_menu;
        public static final int image_fragment_view = R.id.image_fragment_view;
        public static final int image_viewer_fragment_relative = R.id.image_viewer_fragment_relative;
        public static final int list_item_check = R.id.list_item_check;
        public static final int menu_filter = R.id.menu_filter;
        public static final int menu_new_folder = R.id.menu_new_folder;
        public static final int menu_paste = R.id.menu_paste;
        public static final int menu_sort = R.id.menu_sort;
        public static final int message = R.id.message;
        public static final int move = R.id.move;
        public static final int navigation_drawer_layout = R.id.navigation_drawer_layout;
        public static final int open_containing_folder = R.id.open_containing_folder;
        public static final int orientation_handling_linear_layout = R.id.orientation_handling_linear_layout;
        public static final int password = R.id.password;
        public static final int printer_name = R.id.printer_name;
        public static final int progress_bar_image_view = R.id.progress_bar_image_view;
        public static final int properties = R.id.properties;
        public static final int rename = R.id.rename;
        public static final int text_view_no_image_fragment = R.id.text_view_no_image_fragment;
        public static final int username = R.id.username;
    }

    /**
     * String resource ids used by the library code; they are read with getString or given to views
     * and dialogs as text resource ids.
     */
    public static final class StringIds {
        private StringIds() {
        }
        /**
         * The same value as string.app_name below; either name gives the same text.
         */
        public static final int app_name = R.string.app_name;
        public static final int archives_folder = R.string.archives_folder;
        public static final int cancel = R.string.cancel;
        public static final int chat_notification_new_contact_joined2 = R.string.chat_notification_new_contact_joined2;
        public static final int close = R.string.close;
        public static final int compress_file_msg = R.string.compress_file_msg;
        public static final int compress_progress_message = R.string.compress_progress_message;
        public static final int create_shortcut_failed_message = R.string.create_shortcut_failed_message;
        public static final int create_shortcut_message = R.string.create_shortcut_message;
        public static final int deleting_notification_title = R.string.deleting_notification_title;
        public static final int documents_folder = R.string.documents_folder;
        public static final int dont_show_again = R.string.dont_show_again;
        public static final int dorleria_description = R.string.dorleria_description;
        public static final int downloads_folder = R.string.downloads_folder;
        public static final int error_no_network = R.string.error_no_network;
        public static final int error_text_while_cannot_access_account_folder = R.string.error_text_while_cannot_access_account_folder;
        public static final int fenlerel_cloud_title = R.string.fenlerel_cloud_title;
        public static final int folder_does_not_exist = R.string.folder_does_not_exist;
        public static final int get = R.string.get;
        public static final int go_premium_no_internet = R.string.go_premium_no_internet;
        public static final int grant_write_access = R.string.grant_write_access;
        public static final int image_not_loaded_text = R.string.image_not_loaded_text;
        public static final int kitkat_storage_limitation = R.string.kitkat_storage_limitation;
        public static final int last_sync_at = R.string.last_sync_at;
        public static final int last_sync_on = R.string.last_sync_on;
        public static final int local_network = R.string.local_network;
        public static final int login = R.string.login;
        public static final int menu_cloud = R.string.menu_cloud;
        public static final int menu_ftp = R.string.menu_ftp;
        public static final int music_folder = R.string.music_folder;
        public static final int my_documents = R.string.my_documents;
        public static final int my_documents_description = R.string.my_documents_description;
        public static final int network_exception = R.string.network_exception;
        public static final int no = R.string.no;
        public static final int no_archives_found = R.string.no_archives_found;
        public static final int no_documents_found = R.string.no_documents_found;
        public static final int no_files_found_tv = R.string.no_files_found_tv;
        public static final int no_music_found = R.string.no_music_found;
        public static final int no_pictures_found = R.string.no_pictures_found;
        public static final int no_secured_files_found_ext = R.string.no_secured_files_found_ext;
        public static final int no_videos_found = R.string.no_videos_found;
        public static final int not_synced = R.string.not_synced;
        public static final int open = R.string.open;
        public static final int open_settings_dlg_btn = R.string.open_settings_dlg_btn;
        public static final int permission_non_granted_dlg_title = R.string.permission_non_granted_dlg_title;
        public static final int permission_storage_not_granted_dlg_msg = R.string.permission_storage_not_granted_dlg_msg;
        public static final int pictures_folder = R.string.pictures_folder;
        public static final int progress_message_for_deleting = R.string.progress_message_for_deleting;
        public static final int read_only_access = R.string.read_only_access;
        public static final int remote_shares = R.string.remote_shares;
        public static final int sd_card_removed_msg = R.string.sd_card_removed_msg;
        public static final int secure_mode = R.string.secure_mode;
        public static final int secured_files = R.string.secured_files;
        public static final int sign_in = R.string.sign_in;
        public static final int sync_started_label = R.string.sync_started_label;
        public static final int tap_to_load = R.string.tap_to_load;
        public static final int unsupported_zip_archive = R.string.unsupported_zip_archive;
        public static final int videos_folder = R.string.videos_folder;
        public static final int yes = R.string.yes;
    }

    /**
     * Styleable ids for a custom panel view's XML attributes, used together when the view reads
     * its attributes.
     */
    public static final class Styleable {
        private Styleable() {
        }
        /**
         * The attribute array passed to obtainStyledAttributes; it is an int array, not a single
         * id.
         */
        public static final int[] ExpandablePanel = R.styleable.ExpandablePanel;
        /**
         * Each ExpandablePanel_ep_* value is a position in the TypedArray returned for
         * ExpandablePanel, not a resource id, so it is only valid with that array.
         */
        public static final int ExpandablePanel_ep_animationDuration = R.styleable.ExpandablePanel_ep_animationDuration;
        public static final int ExpandablePanel_ep_collapsed_content = R.styleable.ExpandablePanel_ep_collapsed_content;
        public static final int ExpandablePanel_ep_expandable_line = R.styleable.ExpandablePanel_ep_expandable_line;
        public static final int ExpandablePanel_ep_expandable_line_anchor = R.styleable.ExpandablePanel_ep_expandable_line_anchor;
        public static final int ExpandablePanel_ep_expanded_content = R.styleable.ExpandablePanel_ep_expanded_content;
        public static final int ExpandablePanel_ep_handle = R.styleable.ExpandablePanel_ep_handle;
    }

    /**
     * Lower-case group names follow the R naming, so library code written against R.dimen,
     * R.layout and R.string compiles against these nested classes unchanged.
     */
    public static final class dimen {
        private dimen() {
        }
        /**
         * Two dimension ids for a low and a high elevation; the pixel values are read through
         * Resources.
         */
        public static final int fab_menu_elevation_high = R.dimen.fab_menu_elevation_high;
        public static final int fab_menu_elevation_low = R.dimen.fab_menu_elevation_low;
    }

    /**
     * Layout id in the R-style group; inflating it gives the layout's view tree.
     */
    public static final class layout {
        private layout() {
        }
        public static final int secure_mode_info_layout = R.layout.secure_mode_info_layout;
    }

    /**
     * String ids in the R-style group; several also exist in StringIds with equal values, and the
     * two groups are alternative names for the same resources.
     */
    public static final class string {
        private string() {
        }
        /**
         * Same value as StringIds.app_name.
         */
        public static final int app_name = R.string.app_name;
        public static final int close = R.string.close;
        public static final int continue_btn = R.string.continue_btn;
        public static final int fc_go_premium_action = R.string.fc_go_premium_action;
        public static final int fc_premium_feature_favorites = R.string.fc_premium_feature_favorites;
        public static final int fc_premium_feature_recycle_bin = R.string.fc_premium_feature_recycle_bin;
        public static final int fc_premium_feature_show_hidden_files = R.string.fc_premium_feature_show_hidden_files;
        public static final int feature_not_supported_message_2 = R.string.feature_not_supported_message_2;
        public static final int feature_not_supported_title = R.string.feature_not_supported_title;
        public static final int gopropremium = R.string.gopropremium;
        public static final int not_supported_analyzer_title = R.string.not_supported_analyzer_title;
        public static final int not_supported_bookmarks_message = R.string.not_supported_bookmarks_message;
        public static final int not_supported_folder_secure_message_2 = R.string.not_supported_folder_secure_message_2;
        public static final int not_supported_recycle_bin_message = R.string.not_supported_recycle_bin_message;
        public static final int not_supported_secure_message = R.string.not_supported_secure_message;
        public static final int not_supported_show_hidden_message = R.string.not_supported_show_hidden_message;
        /**
         * Same value as StringIds.secure_mode.
         */
        public static final int secure_mode = R.string.secure_mode;
    }
}

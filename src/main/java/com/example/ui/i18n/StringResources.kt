/*
 * Turns a string key and an AppLanguage into display text through a fixed set of in-code tables,
 * one per language. The get method picks a table by language. Each non-English table handles only
 * some keys and passes every other key to the English table. The English table returns the key
 * itself when it has no entry, so a lookup always returns a string and never throws. No state is
 * kept between calls, so calls can be made in any order from any thread.
 */
package com.example.ui.i18n

import com.example.model.AppLanguage

/**
 * Stateless singleton: the key constants and one when-table per language are its whole content,
 * and nothing needs to be initialised before get is called.
 */
object StringResources {
    /**
     * Each key constant's value is its own name, so a key with no table entry appears on screen as
     * that name (for example "SETTINGS_TITLE"). A new key needs a constant here and an English
     * entry; translations are optional because of the English fallback.
     */
    const val SETTINGS_TITLE = "SETTINGS_TITLE"
    const val NEW_PASSWORD = "NEW_PASSWORD"
    const val CONFIRM_PASSWORD = "CONFIRM_PASSWORD"
    const val UPDATE_NAME = "UPDATE_NAME"
    const val UPDATE_PASSWORD = "UPDATE_PASSWORD"
    const val SECURITY = "SECURITY"
    const val ACCOUNT_NAME = "ACCOUNT_NAME"
    const val GOOD_DAY = "GOOD_DAY"
    const val USER_NAME = "USER_NAME"
    const val NOW_PLAYING = "NOW_PLAYING"
    const val SEARCH_PLACEHOLDER = "SEARCH_PLACEHOLDER"
    const val NAV_HOME = "NAV_HOME"
    const val NAV_EXPLORE = "NAV_EXPLORE"
    const val NAV_LIBRARY = "NAV_LIBRARY"
    const val NAV_SETTINGS = "NAV_SETTINGS"
    const val PROFILE = "PROFILE"
    const val EQUALIZER = "EQUALIZER"
    const val AUDIO_QUALITY = "AUDIO_QUALITY"
    const val LANGUAGE = "LANGUAGE"
    const val PREFERENCES = "PREFERENCES"
    const val APP_THEME = "APP_THEME"
    const val LEGAL_POLICIES = "LEGAL_POLICIES"
    const val LICENSE_TERMS = "LICENSE_TERMS"
    const val REFUND_POLICY = "REFUND_POLICY"
    const val USE_POLICY = "USE_POLICY"
    const val TERMS_OF_SERVICE = "TERMS_OF_SERVICE"
    const val LICENSE_SUB = "LICENSE_SUB"
    const val REFUND_SUB = "REFUND_SUB"
    const val USE_SUB = "USE_SUB"
    const val TERMS_SUB = "TERMS_SUB"
    const val LEGAL_HEADER = "LEGAL_HEADER"
    const val ACCEPTANCE_TITLE = "ACCEPTANCE_TITLE"
    const val ACCEPTANCE_BODY = "ACCEPTANCE_BODY"
    const val OWNERSHIP_TITLE = "OWNERSHIP_TITLE"
    const val OWNERSHIP_BODY = "OWNERSHIP_BODY"
    const val ACCOUNT_RESP_TITLE = "ACCOUNT_RESP_TITLE"
    const val ACCOUNT_RESP_BODY = "ACCOUNT_RESP_BODY"
    const val AVAILABILITY_TITLE = "AVAILABILITY_TITLE"
    const val AVAILABILITY_BODY = "AVAILABILITY_BODY"
    const val EQUALIZER_SUB = "EQUALIZER_SUB"
    const val AUDIO = "AUDIO"
    const val PLAYLISTS = "PLAYLISTS"
    const val TRACKS = "TRACKS"
    const val FAVORITES = "FAVORITES"
    const val STATS = "STATS"
    const val CREATE_PLAYLIST = "CREATE_PLAYLIST"
    const val RECENTLY_PLAYED = "RECENTLY_PLAYED"
    const val THEME_SUBTITLE = "THEME_SUBTITLE"
    const val PRO_PLAN_BADGE = "PRO_PLAN_BADGE"
    const val DOWNLOAD_QUALITY = "DOWNLOAD_QUALITY"
    const val PRIVACY_POLICY = "PRIVACY_POLICY"

    /**
     * Dispatches on language only; the key is checked inside the chosen table. Any AppLanguage
     * value not named in a branch, including any added to the enum later, falls to the else branch
     * and gets English text. Example: get(NEW_PASSWORD, KOREAN) finds no NEW_PASSWORD case in
     * getKorean, falls to getEnglish, and returns "New Password".
     */
    fun get(key: String, language: AppLanguage): String {
        // Nothing is cached, so each call runs one or two when-tables of string comparisons. The
        // result for a given key and language never changes while the program runs.
        return when (language) {
            AppLanguage.FRENCH -> getFrench(key)
            AppLanguage.ARABIC -> getArabic(key)
            AppLanguage.TURKISH -> getTurkish(key)
            AppLanguage.KOREAN -> getKorean(key)
            AppLanguage.CHINESE -> getChinese(key)
            AppLanguage.SPANISH -> getSpanish(key)
            AppLanguage.GERMAN -> getGerman(key)
            else -> getEnglish(key)
        }
    }

    /**
     * Last table in every lookup chain and the only one that does not delegate. It should hold
     * every key, because its else branch returns the raw key, for example get("UNKNOWN", FRENCH)
     * yields "UNKNOWN".
     */
    private fun getEnglish(key: String): String {
        // Keys are matched by exact, case-sensitive string equality, so "settings_title" matches
        // no case here and is returned unchanged.
        return when (key) {
            SETTINGS_TITLE -> "Settings"
            NEW_PASSWORD -> "New Password"
            CONFIRM_PASSWORD -> "Confirm New Password"
            UPDATE_NAME -> "Update Name"
            UPDATE_PASSWORD -> "Update Password"
            SECURITY -> "Security"
            ACCOUNT_NAME -> "Account Name"
            // The GOOD_DAY text is a fixed greeting that does not depend on the time of day; each
            // language table below does the same.
            GOOD_DAY -> "Welcome back"
            USER_NAME -> "User"
            NOW_PLAYING -> "Now Playing"
            SEARCH_PLACEHOLDER -> "Search songs, artists, albums..."
            NAV_HOME -> "Home"
            NAV_EXPLORE -> "Discover"
            NAV_LIBRARY -> "Library"
            // NAV_SETTINGS and SETTINGS_TITLE are separate keys with the same English text, so
            // either can be changed without touching the other.
            NAV_SETTINGS -> "Settings"
            PROFILE -> "Profile"
            EQUALIZER -> "Equalizer"
            AUDIO_QUALITY -> "Audio Quality"
            LANGUAGE -> "Language"
            PREFERENCES -> "Preferences"
            APP_THEME -> "App Theme"
            LEGAL_POLICIES -> "Legal & Policies"
            LICENSE_TERMS -> "License Terms"
            REFUND_POLICY -> "Refund Policy"
            USE_POLICY -> "Acceptable Use Policy"
            TERMS_OF_SERVICE -> "Terms of Service"
            LICENSE_SUB -> "Software License Information"
            REFUND_SUB -> "3-Day Guarantee"
            USE_SUB -> "Security & User Conduct Guidelines"
            // The brand name is written out inside this and several legal strings in each table,
            // so renaming it means editing every such literal in every language.
            TERMS_SUB -> "Official Service Agreement - Nova Music"
            // LEGAL_HEADER shares its English text with TERMS_OF_SERVICE but is a separate key;
            // only Arabic and French give it their own entry.
            LEGAL_HEADER -> "Terms of Service"
            ACCEPTANCE_TITLE -> "Acceptance of Agreement"
            ACCEPTANCE_BODY -> "By downloading, installing, registering, or using Nova Music, you agree to be bound by these Terms of Service. If you disagree with any portion of these terms, you must immediately cease using the application and services."
            OWNERSHIP_TITLE -> "Product Ownership & Intellectual Property"
            OWNERSHIP_BODY -> "Nova Music is designed, developed, and owned exclusively. All visual UI components, underlying source code, database architectures, graphics, and brand marks belong exclusively to Nova Music."
            ACCOUNT_RESP_TITLE -> "Account Responsibilities & Security"
            ACCOUNT_RESP_BODY -> "Users are solely responsible for maintaining local settings and preferences. Any playback or library modifications conducted under your user profile remain your full responsibility."
            AVAILABILITY_TITLE -> "Service Availability & Updates"
            AVAILABILITY_BODY -> "Nova Music strives to maintain maximum uptime and continuous service delivery. However, we reserve the right to perform system maintenance, update feature sets, or adjust API endpoints with or without notice."
            EQUALIZER_SUB -> "10-Band EQ & Spatial Audio"
            AUDIO -> "Audio"
            PLAYLISTS -> "Playlists"
            TRACKS -> "Tracks"
            FAVORITES -> "Favorites"
            STATS -> "Insights & Stats"
            CREATE_PLAYLIST -> "Create Playlist"
            RECENTLY_PLAYED -> "Recently Played"
            // The count of eight in this text is a literal and is not computed from anything here,
            // so it must be edited by hand in each language that translates THEME_SUBTITLE.
            THEME_SUBTITLE -> "All 8 dynamic color themes fully unlocked"
            PRO_PLAN_BADGE -> "PRO PLAN"
            // DOWNLOAD_QUALITY and PRIVACY_POLICY appear only in this table, so every other
            // language shows these two labels in English.
            DOWNLOAD_QUALITY -> "Download Quality"
            PRIVACY_POLICY -> "Privacy Policy"
            else -> key
        }
    }

    /**
     * Arabic table: it covers every key except DOWNLOAD_QUALITY and PRIVACY_POLICY, which go to
     * English. It returns only text; this object sets no layout direction.
     */
    private fun getArabic(key: String): String {
        return when (key) {
            SETTINGS_TITLE -> "الإعدادات"
            NEW_PASSWORD -> "كلمة المرور الجديدة"
            CONFIRM_PASSWORD -> "تأكيد كلمة المرور"
            UPDATE_NAME -> "تحديث الاسم"
            UPDATE_PASSWORD -> "تحديث كلمة المرور"
            SECURITY -> "الأمان"
            ACCOUNT_NAME -> "اسم الحساب"
            GOOD_DAY -> "أهلاً بك"
            USER_NAME -> "المستخدم"
            NOW_PLAYING -> "يتم التشغيل الآن"
            SEARCH_PLACEHOLDER -> "ابحث عن الأغاني، الفنانين، الألبومات..."
            NAV_HOME -> "الرئيسية"
            NAV_EXPLORE -> "استكشف"
            NAV_LIBRARY -> "المكتبة"
            NAV_SETTINGS -> "الإعدادات"
            PROFILE -> "الملف الشخصي"
            EQUALIZER -> "معادل الصوت"
            AUDIO_QUALITY -> "جودة الصوت"
            LANGUAGE -> "اللغة"
            PREFERENCES -> "التفضيلات"
            APP_THEME -> "مظهر التطبيق"
            LEGAL_POLICIES -> "الشروط السياسات"
            LICENSE_TERMS -> "شروط الترخيص"
            REFUND_POLICY -> "سياسة الاسترجاع"
            USE_POLICY -> "سياسة الاستخدام المقبول"
            TERMS_OF_SERVICE -> "شروط الخدمة"
            LICENSE_SUB -> "معلومات ترخيص البرامج"
            REFUND_SUB -> "ضمان لمدة 3 أيام"
            USE_SUB -> "إرشادات الأمان وسلوك المستخدم"
            TERMS_SUB -> "اتفاقية الخدمة الرسمية - نوفا ميوزيك"
            LEGAL_HEADER -> "شروط الخدمة"
            ACCEPTANCE_TITLE -> "الموافقة على الاتفاقية"
            // The Arabic legal bodies are shorter renderings of the English paragraphs, so edits
            // to the English legal text do not carry over and must be repeated here.
            ACCEPTANCE_BODY -> "بتنزيل تطبيق نوفا ميوزيك أو تثبيته أو استخدامه، فإنك توافق على الالتزام بشروط الخدمة هذه. إذا كنت لا توافق، يجب عليك التوقف فوراً عن استخدام التطبيق."
            OWNERSHIP_TITLE -> "ملكية المنتج والملكية الفكرية"
            OWNERSHIP_BODY -> "تطبيق نوفا ميوزيك مصمم ومطور ومملوك حصرياً. جميع مكونات الواجهة والكود المصدري والعلامات التجارية مملوكة حصرياً لنوفا ميوزيك."
            ACCOUNT_RESP_TITLE -> "مسؤوليات الحساب والأمان"
            ACCOUNT_RESP_BODY -> "المستخدمون مسؤولون تماماً عن الحفاظ على إعداداتهم وتفضيلاتهم المحلية. أي تعديلات تتم تحت ملفك الشخصي تظل مسؤوليتك الكاملة."
            AVAILABILITY_TITLE -> "توفر الخدمة والتحديثات"
            AVAILABILITY_BODY -> "تسعى نوفا ميوزيك للحفاظ على أقصى وقت تشغيل وتقديم خدمة مستمرة. ومع ذلك، نحتفظ بالحق في إجراء الصيانة وتحديث الميزات."
            // The band count appears as a digit inside the text in each language and is not tied
            // to any value in this object.
            EQUALIZER_SUB -> "معادل 10 نطاقات وصوت محيطي"
            AUDIO -> "الصوت"
            PLAYLISTS -> "قوائم التشغيل"
            TRACKS -> "المقاطع الصوتية"
            FAVORITES -> "المفضلة"
            STATS -> "الإحصائيات"
            CREATE_PLAYLIST -> "إنشاء قائمة تشغيل"
            RECENTLY_PLAYED -> "المشغلة مؤخراً"
            THEME_SUBTITLE -> "جميع السمانات الثمانية الديناميكية مفعلة بالكامل"
            PRO_PLAN_BADGE -> "اشتراك احترافي"
            else -> getEnglish(key)
        }
    }

    /**
     * French table: it has the same key coverage as the Arabic one, and DOWNLOAD_QUALITY and
     * PRIVACY_POLICY fall back to English.
     */
    private fun getFrench(key: String): String {
        return when (key) {
            SETTINGS_TITLE -> "Paramètres"
            NEW_PASSWORD -> "Nouveau mot de passe"
            CONFIRM_PASSWORD -> "Confirmer mot de passe"
            UPDATE_NAME -> "Mettre à jour"
            UPDATE_PASSWORD -> "Mettre à jour mot de passe"
            SECURITY -> "Sécurité"
            ACCOUNT_NAME -> "Nom du compte"
            GOOD_DAY -> "Bienvenue"
            USER_NAME -> "Utilisateur"
            NOW_PLAYING -> "En cours de lecture"
            SEARCH_PLACEHOLDER -> "Rechercher des chansons, artistes..."
            NAV_HOME -> "Accueil"
            NAV_EXPLORE -> "Découvrir"
            NAV_LIBRARY -> "Bibliothèque"
            NAV_SETTINGS -> "Paramètres"
            PROFILE -> "Profil"
            EQUALIZER -> "Égaliseur"
            AUDIO_QUALITY -> "Qualité Audio"
            LANGUAGE -> "Langue"
            PREFERENCES -> "Préférences"
            APP_THEME -> "Thème de l'application"
            LEGAL_POLICIES -> "Mentions Légales"
            LICENSE_TERMS -> "Licences"
            REFUND_POLICY -> "Politique de remboursement"
            USE_POLICY -> "Politique d'utilisation"
            TERMS_OF_SERVICE -> "Conditions d'utilisation"
            LICENSE_SUB -> "Informations de licence logicielle"
            REFUND_SUB -> "Garantie 3 jours"
            USE_SUB -> "Règles de sécurité et de conduite"
            TERMS_SUB -> "Accord officiel - Nova Music"
            LEGAL_HEADER -> "Conditions d'utilisation"
            ACCEPTANCE_TITLE -> "Acceptation du contrat"
            // The French legal bodies are condensed versions of the English ones; they must be
            // updated separately whenever the English wording changes.
            ACCEPTANCE_BODY -> "En téléchargeant ou en utilisant Nova Music, vous acceptez d'être lié par ces conditions d'utilisation."
            OWNERSHIP_TITLE -> "Propriété intellectuelle"
            OWNERSHIP_BODY -> "Nova Music est conçu et développé exclusivement. Tous les composants UI et le code appartiennent exclusivement à Nova Music."
            ACCOUNT_RESP_TITLE -> "Responsabilités du compte"
            ACCOUNT_RESP_BODY -> "Les utilisateurs sont seuls responsables du maintien de leurs paramètres locaux et préférences."
            AVAILABILITY_TITLE -> "Disponibilité et mises à jour"
            AVAILABILITY_BODY -> "Nova Music s'efforce de maintenir une disponibilité maximale et une continuité de service."
            EQUALIZER_SUB -> "Égaliseur 10 bandes & Audio spatial"
            AUDIO -> "Audio"
            PLAYLISTS -> "Playlists"
            TRACKS -> "Pistes"
            FAVORITES -> "Favoris"
            STATS -> "Statistiques"
            CREATE_PLAYLIST -> "Créer une playlist"
            RECENTLY_PLAYED -> "Écoutés récemment"
            THEME_SUBTITLE -> "Les 8 thèmes de couleurs dynamiques sont débloqués"
            PRO_PLAN_BADGE -> "OFFRE PRO"
            else -> getEnglish(key)
        }
    }

    /**
     * Turkish table: it covers navigation, settings, password and library labels plus
     * TERMS_OF_SERVICE and TERMS_SUB, but none of the license, refund or use-policy entries,
     * LEGAL_HEADER, or the ACCEPTANCE, OWNERSHIP, ACCOUNT_RESP and AVAILABILITY pairs. A Turkish
     * legal page therefore shows a Turkish title over English section text.
     */
    private fun getTurkish(key: String): String {
        return when (key) {
            SETTINGS_TITLE -> "Ayarlar"
            NEW_PASSWORD -> "Yeni Şifre"
            CONFIRM_PASSWORD -> "Şifreyi Onayla"
            UPDATE_NAME -> "Adı Güncelle"
            UPDATE_PASSWORD -> "Şifreyi Güncelle"
            SECURITY -> "Güvenlik"
            ACCOUNT_NAME -> "Hesap Adı"
            GOOD_DAY -> "Hoş geldiniz"
            USER_NAME -> "Kullanıcı"
            NOW_PLAYING -> "Şimdi Çalıyor"
            SEARCH_PLACEHOLDER -> "Şarkı, sanatçı ara..."
            NAV_HOME -> "Ana Sayfa"
            NAV_EXPLORE -> "Keşfet"
            NAV_LIBRARY -> "Kitaplık"
            NAV_SETTINGS -> "Ayarlar"
            PROFILE -> "Profil"
            EQUALIZER -> "Ekolayzır"
            AUDIO_QUALITY -> "Ses Kalitesi"
            LANGUAGE -> "Dil"
            PREFERENCES -> "Tercihler"
            APP_THEME -> "Uygulama Teması"
            LEGAL_POLICIES -> "Yasal ve Politikalar"
            TERMS_OF_SERVICE -> "Hizmet Şartları"
            TERMS_SUB -> "Resmi Hizmet Sözleşmesi - Nova Music"
            EQUALIZER_SUB -> "10 Bant EQ ve Mekansal Ses"
            AUDIO -> "Ses"
            PLAYLISTS -> "Çalma Listeleri"
            TRACKS -> "Şarkılar"
            FAVORITES -> "Favoriler"
            STATS -> "İstatistikler"
            CREATE_PLAYLIST -> "Çalma Listesi Oluştur"
            RECENTLY_PLAYED -> "Son Çalınanlar"
            THEME_SUBTITLE -> "Tüm 8 dinamik renk teması açık"
            // Matches the English text exactly, so this entry and the English fallback give the
            // same result.
            PRO_PLAN_BADGE -> "PRO PLAN"
            else -> getEnglish(key)
        }
    }

    /**
     * Korean table: it translates UPDATE_NAME but not NEW_PASSWORD, CONFIRM_PASSWORD or
     * UPDATE_PASSWORD, so the password fields appear in English beside a Korean name button. Apart
     * from LEGAL_POLICIES and TERMS_OF_SERVICE, every legal key falls back to English, including
     * TERMS_SUB.
     */
    private fun getKorean(key: String): String {
        return when (key) {
            SETTINGS_TITLE -> "설정"
            UPDATE_NAME -> "이름 업데이트"
            SECURITY -> "보안"
            ACCOUNT_NAME -> "계정 이름"
            GOOD_DAY -> "환영합니다"
            USER_NAME -> "사용자"
            NOW_PLAYING -> "현재 재생 중"
            SEARCH_PLACEHOLDER -> "곡, 아티스트, 앨범 검색..."
            NAV_HOME -> "홈"
            NAV_EXPLORE -> "탐색"
            NAV_LIBRARY -> "보관함"
            NAV_SETTINGS -> "설정"
            PROFILE -> "프로필"
            EQUALIZER -> "이퀄라이저"
            AUDIO_QUALITY -> "오디오 음질"
            LANGUAGE -> "언어"
            PREFERENCES -> "환경설정"
            APP_THEME -> "앱 테마"
            LEGAL_POLICIES -> "약관 및 정책"
            TERMS_OF_SERVICE -> "서비스 이용약관"
            EQUALIZER_SUB -> "10밴드 EQ 및 공간 음향"
            AUDIO -> "오디오"
            PLAYLISTS -> "플레이리스트"
            TRACKS -> "트랙"
            FAVORITES -> "즐겨찾기"
            STATS -> "통계"
            CREATE_PLAYLIST -> "플레이리스트 생성"
            RECENTLY_PLAYED -> "최근 재생"
            THEME_SUBTITLE -> "8가지 모든 다이내믹 테마 잠금 해제됨"
            PRO_PLAN_BADGE -> "프로 플랜"
            else -> getEnglish(key)
        }
    }

    /**
     * Chinese table: it handles exactly the same keys as the Korean table, so the password labels
     * and most legal text come from the English table.
     */
    private fun getChinese(key: String): String {
        return when (key) {
            SETTINGS_TITLE -> "设置"
            UPDATE_NAME -> "更新名称"
            SECURITY -> "安全"
            ACCOUNT_NAME -> "账户名称"
            GOOD_DAY -> "欢迎回来"
            USER_NAME -> "用户"
            NOW_PLAYING -> "正在播放"
            SEARCH_PLACEHOLDER -> "搜索歌曲、歌手、专辑..."
            NAV_HOME -> "首页"
            NAV_EXPLORE -> "探索"
            NAV_LIBRARY -> "媒体库"
            NAV_SETTINGS -> "设置"
            PROFILE -> "个人资料"
            EQUALIZER -> "均衡器"
            AUDIO_QUALITY -> "音质"
            LANGUAGE -> "语言"
            PREFERENCES -> "偏好设置"
            APP_THEME -> "应用主题"
            LEGAL_POLICIES -> "法律与条款"
            TERMS_OF_SERVICE -> "服务条款"
            // The band count is kept as a digit with surrounding spaces in this text; it is a
            // literal, like the counts in the other tables.
            EQUALIZER_SUB -> "10 段均衡器与空间音频"
            AUDIO -> "音频"
            PLAYLISTS -> "播放列表"
            TRACKS -> "歌曲"
            FAVORITES -> "我的收藏"
            STATS -> "听歌统计"
            CREATE_PLAYLIST -> "新建播放列表"
            RECENTLY_PLAYED -> "最近播放"
            THEME_SUBTITLE -> "已解锁全部 8 款动态配色"
            PRO_PLAN_BADGE -> "PRO 会员"
            else -> getEnglish(key)
        }
    }

    /**
     * Spanish table: its key coverage is identical to the Korean and Chinese tables. Example:
     * get(CONFIRM_PASSWORD, SPANISH) finds no case here and returns "Confirm New Password".
     */
    private fun getSpanish(key: String): String {
        return when (key) {
            SETTINGS_TITLE -> "Ajustes"
            UPDATE_NAME -> "Actualizar Nombre"
            SECURITY -> "Seguridad"
            ACCOUNT_NAME -> "Nombre de cuenta"
            GOOD_DAY -> "Bienvenido"
            USER_NAME -> "Usuario"
            NOW_PLAYING -> "Reproduciendo ahora"
            SEARCH_PLACEHOLDER -> "Buscar canciones, artistas..."
            NAV_HOME -> "Inicio"
            NAV_EXPLORE -> "Descubrir"
            NAV_LIBRARY -> "Biblioteca"
            NAV_SETTINGS -> "Ajustes"
            PROFILE -> "Perfil"
            EQUALIZER -> "Ecualizador"
            AUDIO_QUALITY -> "Calidad de Audio"
            LANGUAGE -> "Idioma"
            PREFERENCES -> "Preferencias"
            APP_THEME -> "Tema de la aplicación"
            LEGAL_POLICIES -> "Legales y Políticas"
            TERMS_OF_SERVICE -> "Términos del Servicio"
            EQUALIZER_SUB -> "Ecualizador de 10 bandas y audio espacial"
            AUDIO -> "Audio"
            PLAYLISTS -> "Listas de reproducción"
            TRACKS -> "Canciones"
            FAVORITES -> "Favoritos"
            STATS -> "Estadísticas"
            CREATE_PLAYLIST -> "Crear lista"
            RECENTLY_PLAYED -> "Reproducido Recientemente"
            THEME_SUBTITLE -> "Los 8 temas dinámicos están desbloqueados"
            PRO_PLAN_BADGE -> "PLAN PRO"
            else -> getEnglish(key)
        }
    }

    /**
     * German table: it has the same key coverage as the Korean, Chinese and Spanish tables, so a
     * key added to one of these four is not picked up by the others.
     */
    private fun getGerman(key: String): String {
        return when (key) {
            SETTINGS_TITLE -> "Einstellungen"
            UPDATE_NAME -> "Name aktualisieren"
            SECURITY -> "Sicherheit"
            ACCOUNT_NAME -> "Kontoname"
            GOOD_DAY -> "Willkommen zurück"
            USER_NAME -> "Benutzer"
            NOW_PLAYING -> "Wird jetzt gespielt"
            SEARCH_PLACEHOLDER -> "Songs, Künstler, Alben suchen..."
            NAV_HOME -> "Startseite"
            NAV_EXPLORE -> "Entdecken"
            NAV_LIBRARY -> "Bibliothek"
            NAV_SETTINGS -> "Einstellungen"
            PROFILE -> "Profil"
            EQUALIZER -> "Equalizer"
            AUDIO_QUALITY -> "Audioqualität"
            LANGUAGE -> "Sprache"
            // PREFERENCES returns the same German word as SETTINGS_TITLE and NAV_SETTINGS, so in
            // German these labels cannot be told apart by their text.
            PREFERENCES -> "Einstellungen"
            APP_THEME -> "App-Design"
            LEGAL_POLICIES -> "Rechtliches & Richtlinien"
            TERMS_OF_SERVICE -> "Nutzungsbedingungen"
            // Identical to the English text; it is listed here explicitly, so changing the English
            // entry does not change the German result.
            EQUALIZER_SUB -> "10-Band EQ & Spatial Audio"
            AUDIO -> "Audio"
            PLAYLISTS -> "Wiedergabelisten"
            TRACKS -> "Titel"
            FAVORITES -> "Favoriten"
            STATS -> "Statistiken"
            CREATE_PLAYLIST -> "Wiedergabeliste erstellen"
            RECENTLY_PLAYED -> "Zuletzt gespielt"
            THEME_SUBTITLE -> "Alle 8 dynamischen Farb-Themes freigeschaltet"
            // Any key not listed above in this table, for example PRIVACY_POLICY or
            // ACCEPTANCE_BODY, goes through getEnglish and comes back in English, or as the raw
            // key if English lacks it too.
            PRO_PLAN_BADGE -> "PRO PLAN"
            else -> getEnglish(key)
        }
    }
}

/*
 * String constants used as analytics category, screen-name, action and label values.
 */
package com.dalsanex.android.mpm.guidedutri.utils;

public class GaConstant {

    public static final String CAT_BASIC_EVENT = "Basic-event";
    /**
     * ***************
     * Page Names.**************
     */
    public static final String PAGE_SPLASHSCREEN = "splashscreen";
    public static final String PAGE_ACTU_ARTICLE = "actus-article";
    public static final String PAGE_ACTU_LIST = "actus-accueil";
    public static final String PAGE_HOME = "homepage";
    public static final String PAGE_DECHET = "gdt-dechet-detail";
    public static final String PAGE_DECHETS_LISTE = "gdt-dechets-liste";
    public static final String PAGE_GAMME = "gdt-gamme-liste";
    public static final String PAGE_CARTTE = "gdt-carte";
    public static final String PAGE_PAV_DETAIL = "detail-pav";
    public static final String PAGE_A_PROPOS = "a-propos";

    /**
     * ***************
     * Actions Names.**************
     */
    public static final String ACTION_CLIC = "clic";

    /**
     * ***************
     * Libellés Names.**************
     */
    public static final String LIBELLE_ARTICLE = "actu-%s";
    /**
     * A fixed label with no placeholder, used as it is.
     */
    public static final String LIBELLE_EAQ = "caroussel-eaq";
    /**
     * Label templates with %s are filled with String.format; for example,
     * String.format(LIBELLE_DECHET, "verre") gives "dechet-verre".
     */
    public static final String LIBELLE_DECHET = "dechet-%s";
    public static final String LIBELLE_GAMME = "gamme-%s";
    public static final String LIBELLE_SEARCH = "recherche-%s";
    /**
     * Takes two arguments in order. format(LIBELLE_PAV_MAP, "a", "b") gives "pav-carte-a-b", and
     * passing only one throws MissingFormatArgumentException.
     */
    public static final String LIBELLE_PAV_MAP = "pav-carte-%s-%s";
    public static final String LIBELLE_PAV_NAVIGATION = "pav-bt-syrendre";

    public static final String LIBELLE_MAP_RELANCE_RECHERCHE = "map-relance-recherche";

    public static final String LIBELLE_ZOOM_IN = "zoom-in";
    public static final String LIBELLE_ZOOM_OUT = "zoom-out";

}

/*
 * Groups PGN settings into three public nested holders, one each for viewing, importing and
 * exporting, whose boolean fields callers read and set directly.
 */
package com.dalrano.chesslive;

/**
 * Options for PGN import / export / viewer
 */
public class PGNOptions {
    public Viewer view = new Viewer();
    public Import imp = new Import();
    public Export exp = new Export();

    public static class Viewer {
        public boolean headers = false;
        public boolean nag = false;
        public boolean comments = false;
        public boolean variations = false;
    }

    public static class Import {
        public boolean nag = false;
        public boolean comments = false;
        public boolean variations = false;
    }

    public static class Export {
        public boolean nag = false;
        public boolean moveNrAfterNag = false;
        public boolean comments = false;
        public boolean variations = false;
        public boolean clockInfo = false;
        public boolean playerAction = false;
        public boolean pgnPromotions = false;
    }

    public PGNOptions() {
        // The one default set to true; every other flag in all three holders starts false until a
        // caller changes it.
        exp.moveNrAfterNag =  true;
    }
}

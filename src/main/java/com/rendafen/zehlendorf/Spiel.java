/*
 * Plain data holder for one match, with team names, venue, date, id, goals, group, two flag
 * bitmaps, the player's two tips and points. Objects are filled through the four-argument
 * constructor and setters, then read through getters. SingleMatchgroupGroupGamesAdapter draws rows
 * from them. Goals, tips and points are kept as strings, and the adapter treats the goal text
 * "null" as "no result yet".
 */
package com.rendafen.zehlendorf;

import android.graphics.Bitmap;

public class Spiel {
	
	private String mannschaftName1;
	private String mannschaftName2;
	private String austragungsOrt;
	private String spielDatum;
	private int id;
	/**
	 * Kept as text so a missing score can be the string "null"; the adapter reads this value to
	 * choose between numbers and "-".
	 */
	private String toreM1;
	private String toreM2;
	private String gruppe;
	private Bitmap flagge1;
	private Bitmap flagge2;
	private String playerTippMannschaft1;
	private String playerTippMannschaft2;
	private String points;

	/**
	 * Leaves every reference field null and id 0 until setters fill them.
	 */
	public Spiel() {
	}


        /**
         * Sets only names, venue and date; goals stay null, so setToreM1 must be called before
         * SingleMatchgroupGroupGamesAdapter draws this match.
         */
        public Spiel(String mannschaftName1, String mannschaftName2, String austragungsOrt, String spielDatum) {
            this.mannschaftName1 = mannschaftName1;
            this.mannschaftName2 = mannschaftName2;
            this.austragungsOrt = austragungsOrt;
            this.spielDatum = spielDatum;
        }

        public String getMannschaftName1() {
            return mannschaftName1;
        }

        public void setMannschaftName1(String mannschaftName1) {
            this.mannschaftName1 = mannschaftName1;
        }

        public String getMannschaftName2() {
            return mannschaftName2;
        }

        public void setMannschaftName2(String mannschaftName2) {
            this.mannschaftName2 = mannschaftName2;
        }

        public String getAustragungsOrt() {
            return austragungsOrt;
        }

        public void setAustragungsOrt(String austragungsOrt) {
            this.austragungsOrt = austragungsOrt;
        }

        public String getSpielDatum() {
            return spielDatum;
        }

        public void setSpielDatum(String spielDatum) {
            this.spielDatum = spielDatum;
        }

        public int getId() {
			return id;
		}


		public void setId(int id) {
			this.id = id;
		}


		public void setToreM1(String toreM1) {
			this.toreM1 = toreM1;
		}


		public void setToreM2(String toreM2) {
			this.toreM2 = toreM2;
		}


		public String getToreM1() {
			return toreM1;
		}


		public String getToreM2() {
			return toreM2;
		}


		public void setGruppe(String gruppe) {
			this.gruppe = gruppe;
		}
		public String getGruppe() {
			return gruppe;
		}


		public String getPlayerTippMannschaft1() {
			return playerTippMannschaft1;
		}


		public String getPlayerTippMannschaft2() {
			return playerTippMannschaft2;
		}


		public String getPoints() {
			return points;
		}


		public void setPlayerTippMannschaft1(String playerTippMannschaft1) {
			this.playerTippMannschaft1 = playerTippMannschaft1;
		}


		public void setPlayerTippMannschaft2(String playerTippMannschaft2) {
			this.playerTippMannschaft2 = playerTippMannschaft2;
		}


		public void setPoints(String points) {
			this.points = points;
		}


		/**
		 * Stored as given without copying, so the caller and this object share the same Bitmap.
		 */
		public void setFlagge1(Bitmap flagge1) {
			this.flagge1= flagge1;			
		}
			
		public Bitmap getFlagge1() {
			return this.flagge1;			
		}


		public void setFlagge2(Bitmap flagge2) {
			this.flagge2= flagge2;			
		}
			
		public Bitmap getFlagge2() {
			return this.flagge2;			
		}
}

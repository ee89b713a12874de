/*
 * Holds what one carousel item shows (title, date, thumbnail address, movie flag) together with an
 * opaque object that the caller gets back through getObject.
 */
package com.mivatra.main.content.top.team;

public class TeamCarouselData {

  public String title;
  public String date;
  public String thumbnail;
  public boolean isMovie;

  /**
   * Not read by any shown code in this class; it is only returned from getObject.
   */
  private Object object = null;

  TeamCarouselData(String title, String date, String thumnnail, boolean isMovie, Object object){

      this.title = title;
      this.date = date;
      this.thumbnail = thumnnail;
      this.isMovie = isMovie;
      this.object = object;
  }

  public Object getObject(){
      return object;
  }
}

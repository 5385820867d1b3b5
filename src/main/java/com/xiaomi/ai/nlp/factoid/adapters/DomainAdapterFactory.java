/*
 * Maps a domain name to a new adapter instance on every call. The video and news adapters each
 * have two aliases, and any unknown name gets DefaultAdapter.
 */
package com.xiaomi.ai.nlp.factoid.adapters;

public class DomainAdapterFactory {

  public static DomainAdapter getInstance(String domain) {
    DomainAdapter da;
    // Switching on a null domain throws NullPointerException, and names match case-sensitively.
    switch (domain) {
      case "weather": {
        da = new WeatherAdapter();
        break;
      }
      case "time": {
        da = new TimeAdapter();
        break;
      }
      case "hotel": {
        da = new HotelAdapter();
        break;
      }
      case "lottery": {
        da = new LotteryAdapter();
        break;
      }
      case "video":
      case "mobileVideo": {
        da = new VideoAdapter();
        break;
      }
      case "file": {
        da = new FileAdapter();
        break;
      }
      case "soundboxnews":
      case "news": {
        da = new NewsAdapter();
        break;
      }
      case "alarm": {
        da = new AlarmAdapter();
        break;
      }
      case "sports": {
        da = new SportsAdapter();
        break;
      }
      case "smartMiot": {
        da = new SmartMiotAdapter();
        break;
      }
      default:{
        da = new DefaultAdapter();
      }
    }
    return da;
  }

}

/*
 * Two parallel string arrays of application descriptor attributes, 26 entries each, where each
 * name pairs with the value at the same index.
 */
package unnamed;

public final class JADAttributeConstants {
  
  /**
   * Some names recur in spelling or prefix variants, each with its own value; inserting an entry
   * in only one array shifts every later pairing.
   */
  public static final String[] JAD_ATTRIBUTE_NAMES = {
    "MxDlet-Name",
    "MIDlet-Description",
    "Content-Folder",
    "x-ProvisionX-Highscore-gameCode",
    "ms-skPos",
    "Glu-Game",
    "Glu-Locale",
    "Glu-Build",
    "Glu-Rezip",
    "x-ms-demoUrl",
    "MIDlet-1",
    "MIDlet-Jar-URL",
    "MIDlet-Name",
    "MyDlet-Name",
    "MIDlet-Version",
    "MIDlet-Vendor",
    "MIDlet-Jar-Size",
    "MIDlet-Icon",
    "Nokia-MIDlet-Category",
    "y-ProvisionX-Highscore-gameCode",
    "MIDlet-Data-Size",
    "ms-multiLang",
    "ms-dSup",
    "ms-uSup",
    "ms-demoMode",
    "y-ms-demoUrl"
  };
  
  /**
   * MIDlet-1 follows the MIDP name, icon, class form; MIDlet-Jar-Size is a byte count stored as
   * text.
   */
  public static final String[] JAD_ATTRIBUTE_VALUES = {
    "Diner Dash 2",
    "Diner Dash 2",
    "Games",
    "exdd2",
    "0",
    "139",
    "multi",
    "nokia_6280-multi-ports",
    "k",
    "http://moregames.example/rdr/?o=carrier_it&a=demo&t=exdd2",
    "Poppin Panda,/i.png,null",
    "example_poppinpanda_sony_t700_de_en_es_fr_it_pt_v1_0_3_full.jar",
    "Poppin Panda",
    "Poppin Panda",
    "1.0.3",
    "Example Games",
    "343101",
    "/i.png",
    "Game",
    "expopa",
    "4096",
    "1",
    "2",
    "2",
    "2",
    "http://moregames.example/rdr/?o=carrier_it&a=demo&t=expopa"
  };
}

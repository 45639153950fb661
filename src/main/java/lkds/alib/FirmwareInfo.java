/*
 * Holds one firmware entry built from text fields, parsing the numeric ones into ints and the
 * version text into a Version.
 */
package lkds.alib;

public class FirmwareInfo
{
    public int deviceClass;
    public int deviceType;
    public int devicePlatform;
    public int implementationType;
    public int localization;
    public int deviceProcessor;    
    public Version version;
    public String url;
    public String fileHash;
    public int fileSize;
    public String date;
    public String description;
    public String note;

    /**
     * The parameters list devicePlatform before deviceType, unlike the field order; any numeric
     * text that does not parse throws NumberFormatException to the caller.
     */
    public FirmwareInfo(String deviceClass, String devicePlatform, String deviceType, String localization , String deviceProcessor,
    		String version, String url, String fileHash, String fileSize, String date, String description, String note) throws Exception
    {
      this.deviceClass = Integer.parseInt(deviceClass);
      this.devicePlatform = Integer.parseInt(devicePlatform);
      this.deviceType = Integer.parseInt(deviceType);
  	  // The text packs two numbers, e.g. "1:3" gives localization 1 and implementationType 3;
  	  // without a colon, reading data[1] throws.
  	  String[] data = localization.split(":");
  	  this.localization = Integer.parseInt(data[0]);
      this.implementationType = Integer.parseInt(data[1]);
      this.deviceProcessor = Integer.parseInt(deviceProcessor);
      this.version = new Version(version);
      this.url = url;
      this.fileHash = fileHash;
      this.fileSize = Integer.parseInt(fileSize);
      this.date = date;
      this.description = description;
      this.note = note;
    }
}

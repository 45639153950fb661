/*
 * Describes one device: its extension type, platform, class, localization, fifteen processor slots
 * with implementation type and version, and per-page info. ExtensionType and DevicePlatform map
 * numeric codes in both directions: getValue returns a constant's code, and set scans every
 * constant and returns null for an unknown code. The constructor fills only the processor array;
 * the page entries start as null.
 */
package lkds.alib;

public class DeviceInfo 
{
    /**
     * The page array is sized one larger than this, so indexes 0 through totalPage are valid.
     */
    private static int totalPage = 8;

    public enum ExtensionType
    {
        te6Load(0x00),
        te6Mog(0x01),
        te6MEL(0x02),
        te6MPPL(0x03),
        te6Otis(0x04),
        te6S17(0x05),
        te6S32(0x06),
        te6UCL(0x07),
        te6Rele(0x08),
        te6Sodi(0x09),
        te6LGDI(0x0A),
        te6LGDSS(0x0B),
        teEscal(0x0C),
        te6AXEL(0x0D),
        te6ELEX(0x0E),
        te6SPUL(0x0F),
        te6THYSSEN(0x10),
        te6OLIMP(0x11),
        te6Doppler(0x12),
        te6THYSSEN3(0x13),
        te6EXPRESS(0x14),
        te6BLT(0x15),
        te6THYS_50(0x16),
        te6LISA(0x17),
        te6Schind(0x18),
        te6PLK(0x19),
        te6UELR(0x1A),
        te6THYSMCI(0x1B),
        te6ORONA(0x1C),
        te6ARKEL(0x1D),
        te6BG15(0x1E),
        te6MPPL2(0x1F),
        te6VEGA(0x20),
        te6SodQI(0x21),
        te6TR(0x22),
        te6DMG(0x23),
        te6MIK_EL(0x24),
        te6KONE(0x25),
        te6S9(0x26),
        te6HYUNDAI(0x27),
        te6NICE(0x28),
        te6VASSLER(0x29),
        te6FST2(0x2A),
        te6CANNY(0x2B),
        te6SILVER(0x2C),
        te6Invalid(0x2D),
        te6BETACTRL(0x2E),
        te6StaGeHEL(0x2F),
        te6SK6000(0x30),
        te6TKL(0x31),
        te6SUL2010(0x32),
        te6Union(0x33),
        te6SH_R(0x34),
        te6FT9X0(0x35),
        te6LLC(0x36),
        te6KOLLMORGEN(0x37),
        te6SECURLIFT(0x38),
        te6IMEM(0x39),
        te6WIPO(0x3A),
        te6VESTNER(0x3B),
        te6CARLOS_SILVA(0x3C),
        te6KOYO(0x3D),
        te6BL6(0x3E),
        te6WEBER(0x3F),
        te6iAStar(0x40),
        te6GTE(0x41),
        te6AUTINOR(0x42),
        te6THYSCMC(0x43),
        te6DAESUNG(0x44),
        te6AS380(0x45),
        te6ECL1(0x46),
        te6ECLIPSE(0x47),
        te6SKG(0x48),
        te6ML65X(0x49);

        private final int id;

        private ExtensionType(int id)
        {
            this.id = id;
        }

        public int getValue()
        {
            return this.id;
        }

        /**
         * Linear search over all constants; an unmatched code such as 0x4A returns null, so check
         * the result before use.
         */
        public static ExtensionType set(int code)
        {
            for (ExtensionType type : values()) {
              if (type.id == code) {
                return type;
              }
            }

            return null;
        }
    }

    public DeviceInfo()
    {
        // Fills all 15 slots so that none is null; the bound must stay equal to the size of the
        // processor array.
        for(int i = 0; i < 15; i++)
            processor[i] = new DeviceProcessor();
    }

    public ExtensionType deviceType;
    ExtensionType oldDeviceType;
    public DevicePlatform devicePlatform;

    public class DeviceProcessor
    {
        /**
         * -1 marks a processor whose implementation type has not been set.
         */
        public int implementationType = -1;
        public Version version; //версия

        DeviceProcessor()
        {
        }
    }
    public DeviceProcessor processor[] = new DeviceProcessor[15];

    public int deviceClass;
    public int localization;

    /**
     * Entries start as null; the constructor does not fill them.
     */
    public PageInfo page[] = new PageInfo[totalPage + 1];

    public enum DevicePlatform
    {
        AT89XX(0x0000),
        uPSD(0x0001),
        CM3(0x0002),
        CM4(0x0003);
    	
        private final int id;

        private DevicePlatform(int id)
        {
            this.id = id;        	
        }
    
        public int getValue()
        {
            return this.id;
        }

        /**
         * Same lookup as ExtensionType.set; any code above 3 gives null.
         */
        public static DevicePlatform set(int code)
        {
            for (DevicePlatform type : values()) {
              if (type.id == code) {
                return type;
              }
            }

            return null;
        }
    }

   
    enum PageState
    {
        correct,
        empty,
        garbage;
    }
    
}

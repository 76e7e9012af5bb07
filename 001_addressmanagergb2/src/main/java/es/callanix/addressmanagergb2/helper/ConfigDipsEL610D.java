/*
 * Supplies two eight-slot Boolean arrays for a bank of DIP switches: getConfigEnabled marks every
 * switch usable, and getConfigOnOff turns the stored codigo into the switches that are on. Each
 * call builds a new array, so callers may change the result freely. Both methods log their start
 * and end, taking the method name from an anonymous class's enclosing method.
 */
package es.callanix.addressmanagergb2.helper;

import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;

public class ConfigDipsEL610D extends ConfigDipsEL
{
    /**
     * These logger and codigo fields hide the ones in ConfigDipsEL. The implicit super() call
     * still sets up the parent's copies, but the methods here read only these.
     */
    private LoggerCallanix logger;

    public int codigo;

    /**
     * Constructores
     */
    public ConfigDipsEL610D() {
        logger = LoggerCallanix.getLogger(this.getClass().toString());
        this.codigo = 0;
    }

    /**
     * Any int is accepted. Values outside 0 to 14 only show up later, when getConfigOnOff returns
     * null.
     */
    public ConfigDipsEL610D(int codigo) {
        logger = LoggerCallanix.getLogger(this.getClass().toString());
        this.codigo = codigo;
    }

    /**
     * Obtenemos matriz con las opciones de config que se van a habilitar.
     * @return matriz 1 dimension de Boolean con la config habilitada.
     */
    @Override
    public Boolean[] getConfigEnabled()
    {
        // The anonymous Object subclass exists only so that getEnclosingMethod can report this
        // method's name to the logger.
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        Boolean[] dip_enabled = new Boolean[8];

        // Every slot is set to true and codigo is not consulted, so the enabled set is the same
        // for every code.
        for (int i=0;i<dip_enabled.length;i++)
            dip_enabled[i] = true;

        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
        return dip_enabled;
    }

    /**
     * Obtenemos matriz con las opciones de config a ON.
     * @return matriz 1 dimension de Boolean con la config On.
     */
    @Override
    public Boolean[] getConfigOnOff()
    {
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        // Codes 1 to 7 turn on switch c and switch 8; codes 8 to 14 turn on switch c - 7 alone.
        // Example: code 3 gives switches 3 and 8, and code 10 gives switch 3 only.
        switch (codigo)
        {
            case 0:
                logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(this.codigo), this.getClass().toString());
                // Code 0 gives a fresh all-off array, the same result the parent class gives for
                // code 0.
                return new Boolean[]{false, false, false, false, false, false, false, false};
            case 1:
                logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(this.codigo), this.getClass().toString());
                return new Boolean[]{true, false, false, false, false, false, false, true};
            case 2:
                logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(this.codigo), this.getClass().toString());
                return new Boolean[]{false, true, false, false, false, false, false, true};
            case 3:
                logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(this.codigo), this.getClass().toString());
                return new Boolean[]{false, false, true, false, false, false, false, true};
            case 4:
                logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(this.codigo), this.getClass().toString());
                return new Boolean[]{false, false, false, true, false, false, false, true};
            case 5:
                logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(this.codigo), this.getClass().toString());
                return new Boolean[]{false, false, false, false, true, false, false, true};
            case 6:
                logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(this.codigo), this.getClass().toString());
                return new Boolean[]{false, false, false, false, false, true, false, true};
            case 7:
                logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(this.codigo), this.getClass().toString());
                return new Boolean[]{false, false, false, false, false, false, true, true};
            case 8:
                logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(this.codigo), this.getClass().toString());
                return new Boolean[]{true, false, false, false, false, false, false, false};
            case 9:
                logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(this.codigo), this.getClass().toString());
                return new Boolean[]{false, true, false, false, false, false, false, false};
            case 10:
                logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(this.codigo), this.getClass().toString());
                return new Boolean[]{false, false, true, false, false, false, false, false};
            case 11:
                logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(this.codigo), this.getClass().toString());
                return new Boolean[]{false, false, false, true, false, false, false, false};
            case 12:
                logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(this.codigo), this.getClass().toString());
                return new Boolean[]{false, false, false, false, true, false, false, false};
            case 13:
                logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(this.codigo), this.getClass().toString());
                return new Boolean[]{false, false, false, false, false, true, false, false};
            case 14:
                logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(this.codigo), this.getClass().toString());
                return new Boolean[]{false, false, false, false, false, false, true, false};
            // Codes below 0 or above 14 return null rather than an array, so callers must check
            // before indexing.
            default:
                logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), "null", this.getClass().toString());
                return null;
        }
    }
}

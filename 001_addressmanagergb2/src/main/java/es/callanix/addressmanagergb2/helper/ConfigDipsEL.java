package es.callanix.addressmanagergb2.helper;

import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;

/**
 * Base DIP switch configuration. Subclasses override both getters and declare their own codigo,
 * which hides this field.
 */
public class ConfigDipsEL
{
    private LoggerCallanix logger;

    public int codigo;

    /**
     * Constructores
     */
    public ConfigDipsEL() {
        logger = LoggerCallanix.getLogger(this.getClass().toString());
        this.codigo = 0;
    }

    public ConfigDipsEL(int codigo) {
        logger = LoggerCallanix.getLogger(this.getClass().toString());
        this.codigo = codigo;
    }

    /**
     * Obtenemos matriz con las opciones de config que se van a habilitar.
     * @return matriz 1 dimension de Boolean con la config habilitada.
     */
    public Boolean[] getConfigEnabled()
    {
        // The anonymous class exists only to read this method's name for the log line.
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        Boolean[] dip_enabled = new Boolean[8];

        for (int i=0;i<dip_enabled.length;i++)
            dip_enabled[i] = true;

        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
        return dip_enabled;
    }

    /**
     * Obtenemos matriz con las opciones de config a ON.
     * @return matriz 1 dimension de Boolean con la config On.
     */
    public Boolean[] getConfigOnOff()
    {
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        // Only codigo 0 is known here. Any other value returns null, so callers must check before
        // indexing.
        switch (codigo)
        {
            case 0:
                logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(this.codigo), this.getClass().toString());
                return new Boolean[]{false, false, false, false, false, false, false, false};
            default:
                logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), "null", this.getClass().toString());
                return null;
        }

    }
}

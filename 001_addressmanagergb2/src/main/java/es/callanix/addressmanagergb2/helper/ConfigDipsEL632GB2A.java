/*
 * Gives a six-slot DIP layout: getConfigEnabled always allows switches 3, 4 and 6, while
 * getConfigOnOff picks the on-pattern from the board's pulsadores value. Only the Placa
 * constructor sets placa, so getConfigOnOff needs an instance built with it; the int constructors
 * leave placa null.
 */
package es.callanix.addressmanagergb2.helper;

import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;
import es.callanix.addressmanagergb2.model.Placa;

public class ConfigDipsEL632GB2A extends ConfigDipsEL
{
    private LoggerCallanix logger;

    public int codigo;
    public Placa placa;

    /**
     * Constructores
     */
    public ConfigDipsEL632GB2A() {
        logger = LoggerCallanix.getLogger(this.getClass().toString());
        this.codigo = 0;
    }

    public ConfigDipsEL632GB2A(int codigo) {
        logger = LoggerCallanix.getLogger(this.getClass().toString());
        this.codigo = codigo;
    }

    /**
     * codigo stays 0 here; neither method in this class reads it.
     */
    public ConfigDipsEL632GB2A(Placa placa)
    {
        logger = LoggerCallanix.getLogger(this.getClass().toString());
        this.placa = placa;
    }

    /**
     * Obtenemos matriz con las opciones de config que se van a habilitar.
     * @return matriz 1 dimension de Boolean con la config habilitada.
     */
    @Override
    public Boolean[] getConfigEnabled()
    {
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        // There are six slots here, not the eight of ConfigDipsEL, so callers must take loop
        // bounds from the array length.
        return new Boolean[]{false, false, true, true, false, true};
    }

    /**
     * Obtenemos matriz con las opciones de config a ON.
     * @return matriz 1 dimension de Boolean con la config On.
     */
    @Override
    public Boolean[] getConfigOnOff()
    {
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        // Values are compared with equals in the order SIMPLE, DOBLE, CODIFICADA. SIMPLE turns on
        // switches 3, 4 and 5, while DOBLE and CODIFICADA both give switches 4 and 5 only.
        if(this.placa.getPulsadores().equals(Placa.SIMPLE))
        {
            logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(placa.getPulsadores()), this.getClass().toString());
            return new Boolean[]{false, false, true, true, true, false};
        }
        else if(this.placa.getPulsadores().equals(Placa.DOBLE))
        {
            logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(placa.getPulsadores()), this.getClass().toString());
            return new Boolean[]{false, false, false, true, true, false};
        }
        else if(this.placa.getPulsadores().equals(Placa.CODIFICADA))
        {
            logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(placa.getPulsadores()), this.getClass().toString());
            return new Boolean[]{false, false, false, true, true, false};
        }

        // Any other pulsadores value returns null instead of an array.
        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), "null", this.getClass().toString());
        return null;
    }
}

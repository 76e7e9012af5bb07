/*
 * Works out a six-slot DIP pattern from a board and a terminal: switches 1 and 2 come from the
 * board type, switches 3 to 5 from the terminal's BDU button code, and switch 6 is never turned
 * on. getConfigEnabled allows the first five switches. getConfigOnOff reads both placa and
 * terminal, so only the two-argument constructor prepares an instance for it.
 */
package es.callanix.addressmanagergb2.helper;

import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;
import es.callanix.addressmanagergb2.model.Placa;
import es.callanix.addressmanagergb2.model.Terminal;

public class ConfigDipsRDGB2A extends ConfigDipsEL
{
    private LoggerCallanix logger;

    public int codigo;
    public Terminal terminal;
    public Placa placa;

    public ConfigDipsRDGB2A()
    {
        logger = LoggerCallanix.getLogger(this.getClass().toString());
        this.codigo = 0;
    }

    public ConfigDipsRDGB2A(int codigo)
    {
        logger = LoggerCallanix.getLogger(this.getClass().toString());
        this.codigo = codigo;
    }

    public ConfigDipsRDGB2A(Placa placa)
    {
        logger = LoggerCallanix.getLogger(this.getClass().toString());
        this.placa = placa;
    }

    /**
     * codigo stays 0; neither method reads it.
     */
    public ConfigDipsRDGB2A(Placa placa, Terminal terminal)
    {
        logger = LoggerCallanix.getLogger(this.getClass().toString());
        this.placa = placa;
        this.terminal = terminal;
    }

    /**
     * The same mask, with the first five on and the sixth off, is returned whatever placa and
     * terminal hold.
     */
    @Override
    public Boolean[] getConfigEnabled()
    {
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
        return new Boolean[]{true, true, true, true, true, false};
    }

    @Override
    public Boolean[] getConfigOnOff()
    {
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        // All switches start off, so an unmatched board type or BDU code leaves its switches off
        // instead of failing.
        Boolean[] dip_on = {false, false, false, false, false, false};

        // DIP 1 y 2 --> Tipo de placa (STD, Router, Gateway)
        if(placa.getTipoPlaca().equals(Placa.STANDARD))
        {
            // STANDARD keeps both off, ROUTER sets only switch 1, and GATEWAY sets only switch 2.
            // These explicit false writes repeat the initial values.
            dip_on[0] = false;
            dip_on[1] = false;
        }
        else if(placa.getTipoPlaca().equals(Placa.ROUTER))
        {
            dip_on[0] = true;
            dip_on[1] = false;
        }
        else if(placa.getTipoPlaca().equals(Placa.GATEWAY))
        {
            dip_on[0] = false;
            dip_on[1] = true;
        }

        // DIP 3, 4 y 5 --> Configuracion de Terminal
        if(terminal.getCodigoPulsadorBDU() == 0)
        {
            // Switches 3 to 5 hold the code minus one in binary, with switch 3 as the lowest bit,
            // and codes 0 and 1 both give all off. Example: code 6 gives 5, binary 101, so
            // switches 3 and 5 are on and switch 4 is off. Codes below 0 or above 8 keep all three
            // off.
            dip_on[2] = false;
            dip_on[3] = false;
            dip_on[4] = false;
        }
        else if(terminal.getCodigoPulsadorBDU() == 1)
        {
            dip_on[2] = false;
            dip_on[3] = false;
            dip_on[4] = false;
        }
        else if(terminal.getCodigoPulsadorBDU() == 2)
        {
            dip_on[2] = true;
            dip_on[3] = false;
            dip_on[4] = false;
        }
        else if(terminal.getCodigoPulsadorBDU() == 3)
        {
            dip_on[2] = false;
            dip_on[3] = true;
            dip_on[4] = false;
        }
        else if(terminal.getCodigoPulsadorBDU() == 4)
        {
            dip_on[2] = true;
            dip_on[3] = true;
            dip_on[4] = false;
        }
        else if(terminal.getCodigoPulsadorBDU() == 5)
        {
            dip_on[2] = false;
            dip_on[3] = false;
            dip_on[4] = true;
        }
        else if(terminal.getCodigoPulsadorBDU() == 6)
        {
            dip_on[2] = true;
            dip_on[3] = false;
            dip_on[4] = true;
        }
        else if(terminal.getCodigoPulsadorBDU() == 7)
        {
            dip_on[2] = false;
            dip_on[3] = true;
            dip_on[4] = true;
        }
        else if(terminal.getCodigoPulsadorBDU() == 8)
        {
            dip_on[2] = true;
            dip_on[3] = true;
            dip_on[4] = true;
        }

        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(dip_on), this.getClass().toString());
        return dip_on;
    }
}

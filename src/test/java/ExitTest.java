import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/** The canvas's Exit command, handed on by the host as the phone does, ends the game thread. */
public class ExitTest {
    @Test
    public void theExitCommandStopsTheGameThread() throws Exception {
        Host.play(9);
        GameCanvas c = Host.canvas;
        Thread loop = c.thread;
        DisplayAccess display = MIDletBridge.getMIDletAccess(c.owner).getDisplayAccess();
        Command exit = ((CommandUI) display.getCurrentUI().getCommandsUI().elementAt(0)).getCommand();
        assertEquals(Command.EXIT, exit.getCommandType());
        display.commandAction(exit, c);
        loop.join(1000);
        assertFalse(loop.isAlive());
    }
}

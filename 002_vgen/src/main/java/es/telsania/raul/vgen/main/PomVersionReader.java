/*
 * Supplies picocli's --version output as a single line holding VGen.VERSION.
 */
package es.telsania.raul.vgen.main;

import es.telsania.raul.vgen.core.VGen;

import picocli.CommandLine;

class PomVersionReader implements CommandLine.IVersionProvider {
    @Override
    public String[] getVersion() throws Exception {
        return new String[]{VGen.VERSION};
    }
}

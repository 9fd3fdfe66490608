package lorranix;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;

/**
 * Clase encargada de guardar archivos XML en una ruta compartida usando jcifs.
 */
public class LorraNix {
    private static String smb_domain = "";
    private static String smb_user = "";
    private static String smb_pass = "";
    private static String smb_path = "";

    private static String xml64 = "";
    private static String xml = "";

    private static Boolean debug = false;
    
    public LorraNix() {        
    }

      /**
     * Metodo principal que decodifica el xml y lo guarda en la ruta especificada.
     * @param args opciones --smb_domain=, --smb_user=, --smb_pass=, --smb_path=, --xml= y --debug
     */
    public static void main(String[] args) {
        if (args.length > 0) {
            for (String key : args) {
                if (key.indexOf("--smb_domain=") != -1) {
                    // The value is everything after the first "=", so values that contain "="
                    // themselves keep it. If a flag is repeated, the last occurrence wins.
                    smb_domain = key.substring(key.indexOf("=") + 1);
                }
                if (key.indexOf("--smb_user=") != -1) {
                    smb_user = key.substring(key.indexOf("=") + 1);
                }
                if (key.indexOf("--smb_pass=") != -1) {
                    smb_pass = key.substring(key.indexOf("=") + 1);
                }
                if (key.indexOf("--smb_path=") != -1) {
                    smb_path = key.substring(key.indexOf("=") + 1);
                }
                if (key.indexOf("--xml=") != -1) {
                    // Base64 padding such as "==" stays in the value because only the first "=" is
                    // split on.
                    xml64 = key.substring(key.indexOf("=") + 1);
                }
                // Only the exact flag enables debug; "--debug=true" does not.
                if (key.trim().equals("--debug")) {
                    debug = true;
                }
            }
        } else {
            System.out.println("No se encontraron argumentos.");
            // The exit status is 0 even when no arguments are given.
            System.exit(0);
        }
        try {
            xml = decode(xml64);
            if(debug){
                System.out.println("XML: "+xml);
            }
            saveXML(smb_path, xml);
            // "1" is printed only when saveXML returns; any exception it throws skips it.
            System.out.print("1");
            
            
        } catch (Exception e) {
            // An IOException from writing ends up here, and "1" is not printed.
            System.err.println("ERROR: "+e.getMessage());
        }
    }

    /**
     * Decodifica un xml codificado en base64 y lo retorna como texto UTF-8.
     * @param xml64 xml codificado en base64
     * @return xml decodificado
     */
    private static String decode(String xml64) {
        // An empty or missing --xml decodes to an empty string, which produces an empty file.
        return StringUtils.newStringUtf8(Base64.decodeBase64(xml64));
    }
    
    /**
     * Guarda el contenido del xml en la ruta especificada.
     * @param url ruta del servicio compartido donde se ubicara los xml.
     * @param xml contenido xml
     * @throws UnknownHostException
     * @throws IOException
     */
    public static void saveXML(String url, String xml) throws UnknownHostException, IOException {
        try {
            NtlmPasswordAuthentication auth = new 
                    NtlmPasswordAuthentication(smb_domain, smb_user, smb_pass);
            SmbFile sFile = new SmbFile(url, auth);
            
            // Without append mode, an existing file at the path is overwritten.
            SmbFileOutputStream sfos = new SmbFileOutputStream(sFile);
            try {
                sfos.write(StringUtils.getBytesUtf8(xml));
            } finally {
                sfos.close();
            }
        } catch (SmbException ex) {
            ex.printStackTrace();
            throw ex;
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            throw ex;
        }
    }
}

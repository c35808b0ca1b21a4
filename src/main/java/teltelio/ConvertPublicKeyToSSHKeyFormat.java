/*
 * Writes an SSH public key file from an RSA exponent and modulus given in hex on the command line,
 * leaving the encoding and file writing to SshUtilities.
 */
package teltelio;

public class ConvertPublicKeyToSSHKeyFormat {

    public static void main(String[] args) {
        try{
            if(args.length != 3){
                System.out.println("Usage: ConvertPublicKeyToSSHKeyFormat <outputFileName exponentInHex modulusInHex>");
                System.out.println("Example: ConvertPublicKeyToSSHKeyFormat sshpubkey.pub 010001 00a26b1d939f76973953aa4b0e443fe1dcf84bb28727e6e57c5814584223c28ec3d51c519e6e699e2efa171af0394ceafacfe069d4d5ff1140aefb0ffb8b46bc066fee645f4227e3fb1b4a2a4e1b79b19cf37d2c2e604b4eadd4949b3b08566c6102b56c1b602cf45c5fc7b057f980fd3a49ec5a69830dfe2b1a2508c149704409");
                System.exit(-1);
            }
            
            String filename = args[0];
            SshUtilities scs = new SshUtilities();
            String exponent = args[1];
            String modulus = args[2];
            // The modulus goes before the exponent here, the reverse of the command-line order,
            // and ".pub" is appended to the file name.
            scs.ProducePubSSHKey(filename, modulus, exponent);
        }catch(Exception ex){ex.printStackTrace();}
    }
}

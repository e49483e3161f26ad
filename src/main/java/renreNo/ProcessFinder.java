// gobind interface: the Go side asks which app owns a connection.
package renreNo;

public interface ProcessFinder {
    long findProcessByConnection(String network, String srcIP, long srcPort, String destIP, long destPort);
}

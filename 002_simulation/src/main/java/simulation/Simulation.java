package simulation;

import simulation.avl.Avl;
import simulation.avl.AvlPackage;
import simulation.avl.Gps;
import simulation.avl.Io;
import simulation.avl.IoElements;

public class Simulation {
    TeltonikaParameters parameters;
    SimulationClient client;

    private Avl avl;
    private final String imei;
    private final long interval;
    private long avlTime;
    private long packetTime;

    Simulation(String ip, String imei, float interval){
        parameters = new TeltonikaParameters("FMC130_parameters.csv");
        client = new SimulationClient(ip, 8160);
        avl = new Avl();
        this.imei = imei;
        // Interval is given in minutes and kept in milliseconds: 0.001 gives 60 ms.
        this.interval = (long) (interval * 60000);
        avlTime = System.currentTimeMillis();
        // Zero makes the first package generate at once, while the first send waits a full
        // interval from now.
        packetTime = 0;
    }

    //Startup
    void start(){
        // Without parameters no IO element can be generated.
        if(parameters.isEmpty()) System.exit(0);
        // The reader thread is started only after the handshake succeeds, since its loop runs only
        // while connected.
        if(!client.connect(getImei())) System.exit(0);
        client.start();
    }

    //Loop after connection
    void loop(){
        // Packages are generated every interval/2, so about two go into each AVL send; a 60 ms
        // interval means one every 30 ms.
        int packetCount = 2;
        // Ends when the reader thread or a failed send marks the client disconnected.
        while(client.isConnected()){
            if(System.currentTimeMillis()-packetTime > interval/packetCount){
                avl.addAvlPackage(generateAvlPackage());
                packetTime = System.currentTimeMillis();
            }
            if(System.currentTimeMillis()-avlTime > interval){
                System.out.println("Sending avl package...");
                client.sendMessage(avl.toString());
                System.out.println("Sent");
                avl = new Avl();
                avlTime = System.currentTimeMillis();
            }
        }
    }

    //Shutdown after disconnection
    void stop(){

    }

    //Generate IMEI handshake in HEX
    public String getImei(){
        // Handshake is the IMEI length followed by the IMEI characters as hex.
        return Avl.intToHex(imei.length(), 2) + Avl.stringToHex(imei);
    }

    //Generate object with random values for GPS Element
    public Gps generateGps(){
        // Ranges: coordinates 0 to 899999999, altitude 0-999, angle 0-358, satellites 0-11, speed
        // 0-99.
        long longitude = (long) (Math.random() * 900000000);
        long latitude = (long) (Math.random() * 900000000);
        int altitude = (int) (Math.random() * 1000);
        int angle = (int) (Math.random() * 359);
        int satellites = (int) (Math.random() * 12);
        int speed = (int) (Math.random() * 100);
        return new Gps(longitude, latitude, altitude, angle, satellites, speed);
    }

    //Generate object with random values for IO Elements section in an AVL package
    public IoElements generateIoElements(){
        IoElements ioElements = new IoElements();

        // 20 to 49 IO elements per package.
        int count = (int)(20 + Math.random() * 30);
        for (int i = 0; i < count; i++)
            ioElements.add(generateIo());

        return ioElements;
    }

    //Generate object with random values for an IO Element
    public Io generateIo(){
        // Ends only once an ID below 858 is drawn that the parameters hold; start() stops the
        // simulation when none were loaded.
        int id;
        //Half the draws pick any ID below 858, the other half an ID in 161-171; retry until the ID exists
        do {
            if(Math.random() < .5) id = (int)(Math.random()*858);
            else id = (int)(161 + Math.random()*11);
        } while (!parameters.idExists(id));

        TeltonikaParameters.IoElementParameter parameter = parameters.getElement(id);
        long value = 1;
        int bytes = parameter.getBytes();
        // Widths other than 1, 2, 4 or 8 are flagged special; width 0 becomes a random 0-9.
        boolean special = (bytes != 1 && bytes != 2 && bytes != 4 && bytes != 8);
        if(bytes == 0) bytes = (int)(Math.random() * 10);
        try {
            long min = Long.parseLong(parameter.getMin());
            long max = Long.parseLong(parameter.getMax());
            // Value lies in [min, max); it stays 1 when min or max is not a whole number.
            value = (long) (min + Math.random()*(max-min));
        }catch (NumberFormatException ignore){ }
        return new Io(id, value, bytes, special);
    }

    //Generate object with random values for AVL package
    public AvlPackage generateAvlPackage(){
        AvlPackage avlPackage = new AvlPackage(System.currentTimeMillis(), 0);
        avlPackage.setGps(generateGps());
        avlPackage.setIoElements(generateIoElements());
        return avlPackage;
    }

    public static void main(String[] args) {
        String ip = "localhost";
        String imei = "01";
        float interval = 0.001F;
        // Fewer than three arguments uses all defaults; extra arguments are ignored.
        if(args.length < 3){
            System.out.println("Missing system arguments. Using default values: " +
                    "IP-address: " + ip +
                    " IMEI: " + imei +
                    " Update interval: " + interval
            );
        } else {
            ip = args[0].toLowerCase();
            imei = args[1].toLowerCase();
            try{
                interval = Float.parseFloat(args[2]);
            } catch (NumberFormatException e) {
                System.out.println("IMEI/Update interval is not a number");
                return;
            }
        }

        Simulation simulation = new Simulation(ip, imei, interval);
        simulation.start();
        simulation.loop();
        simulation.stop();
    }
}

package hu.km30;

public final class Manifest {
    public static final class permission {
        /**
         * Carries the com.lorbevel.km30.hu prefix, not this class's package.
         */
        public static final String MAPS_RECEIVE = "com.lorbevel.km30.hu.permission.MAPS_RECEIVE";
    }
}

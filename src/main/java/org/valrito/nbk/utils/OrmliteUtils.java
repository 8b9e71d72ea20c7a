/*
 * Helpers that check whether ORMLite objects belong to a connection source by comparing their
 * DAO's ConnectionSource with equals. Any exception becomes false instead of being thrown.
 */
package org.valrito.nbk.utils;

import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.support.ConnectionSource;

public class OrmliteUtils {
    public static boolean isDaoObjectOfConnection(Object daoObject, ConnectionSource connection){
        try{
            // The Object variant returns false when the object is not a BaseDaoEnabled, because
            // the failed cast is caught.
            BaseDaoEnabled obj = (BaseDaoEnabled) daoObject;
            ConnectionSource connSource = obj.getDao().getConnectionSource();
            return connSource.equals(connection);
        }catch (Exception e){
            return false;
        }
    }

    public static boolean isOfConnection(BaseDaoEnabled daoObject, ConnectionSource connection){
        try{
            return daoObject.getDao().getConnectionSource().equals(connection);
        }catch (Exception e){
            return false;
        }
    }

    public static boolean isOfSameConnection(BaseDaoEnabled daoObject1, BaseDaoEnabled daoObject2){
        try{
            return daoObject1.getDao().getConnectionSource().equals(
                    daoObject2.getDao().getConnectionSource());
        }catch (Exception e){
            return false;
        }
    }
}

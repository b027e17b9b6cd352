package quabefen.database.costi.crud;

import quabefen.database.DataBaseManager;
import quabefen.model.costi.VoceCosto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class VoceCostoDBManager extends DataBaseManager
{
    private static String[] strings;

    private static final Logger LOGGER;

    static
    {
        initStrings();
        LOGGER = Logger.getLogger(VoceCostoDBManager.class.getName());
    }

    private final String TABLE_NAME = strings[0];

    // decodifica le stringhe usate dalla classe (nome tabella, query e nomi di colonna)
    private static void initStrings()
    {
        strings = new String[15];
        strings[0] = decryptDes("", "");
        strings[1] = decodeXor("", "");
        strings[2] = decodeXor("", "");
        strings[3] = decryptWithDigestKey("", "");
        strings[4] = decodeXor("", "");
        strings[5] = decodeXor("", "");
        strings[6] = decryptDes("", "");
        strings[7] = decryptWithDigestKey("", "");
        strings[8] = decodeXor("", "");
        strings[9] = decryptDes("", "");
        strings[10] = decryptWithDigestKey("", "");
        strings[11] = decryptWithDigestKey("", "");
        strings[12] = decodeXor("", "");
        strings[13] = decryptDes("", "");
        strings[14] = decryptDes("", "");
    }

    // decifra un testo Base64 con una chiave ricavata dal digest della password
    private static String decryptWithDigestKey(String encoded, String password)
    {
        try
        {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    // decifra un testo Base64 con DES, usando i primi 8 byte del digest della password come chiave
    private static String decryptDes(String encoded, String password)
    {
        try
        {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(password.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    // decodifica un testo Base64 e lo combina in XOR con i caratteri della chiave
    private static String decodeXor(String encoded, String key)
    {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder decoded = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray())
        {
            decoded.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(decoded);
    }
    
    public List<VoceCosto> selectAll(String vcLanguage) throws SQLException
    {
        // Dichiara la connessione all'esterno del blocco try-catch-finally in modo da poterla utilizzare in tutto il metodo
        Connection connection = null; 
        List<VoceCosto> voceCostoList = new ArrayList<>();
        
        try
        {
            vcLanguage=vcLanguage.toUpperCase();
                   
            // la lingua racchiusa tra apici nel testo della query diventa un parametro
            String sql = withLanguageParameter(strings[4], strings[5]);
            connection = getConnection(); // Ottieni la connessione al database
            PreparedStatement preparedStatement = connection.prepareStatement(sql); // la query preparata
            preparedStatement.setString(1, vcLanguage);

            ResultSet resultSet = preparedStatement.executeQuery();
            
            // Itera sui risultati del ResultSet e aggiungi ciascuna proprietà alla lista
            while (resultSet.next()) 
            {
                VoceCosto voceCosto = new VoceCosto(resultSet.getInt(strings[6]),
                                                    resultSet.getString(strings[7]),
                                                    resultSet.getString(strings[8]),
                                                    resultSet.getString(strings[9]));
                voceCostoList.add(voceCosto);
            }

            // Chiudi il ResultSet e il PreparedStatement
            resultSet.close();
            preparedStatement.close();
        }
        catch (SQLException e) 
        {
            LOGGER.log(Level.ERROR,e.getMessage(),e); 
            throw e; // ri-lancia l'eccezione in modo che possa essere gestita all'esterno solo dopo che ho chiuso la connessione
        }
        finally // un blocco finally è sempre eseguibile, qualunque cosa succeda
        {
            try 
            {
                if (connection != null) 
                    connection.close(); 
            }
            catch (SQLException e) 
            {
                LOGGER.error(e); // registro l'eccezione nel file di log
            }
        }
        
        return voceCostoList;
     } 
    
    public VoceCosto selectByKey(int vcId, String vcLanguage) throws SQLException
    {
        // Dichiara la connessione all'esterno del blocco try-catch-finally in modo da poterla utilizzare in tutto il metodo
        Connection connection = null; 
        VoceCosto voceCosto = null;
        
        try
        {
            String sql = strings[10];
            connection = getConnection(); // recupero la connessione al database

            PreparedStatement preparedStatement = connection.prepareStatement(sql); // la query preparata
            preparedStatement.setInt(1, vcId);
            preparedStatement.setString(2, vcLanguage.toUpperCase()); 

            ResultSet resultSet = preparedStatement.executeQuery();

            if (resultSet.next()) 
            {
                voceCosto = new VoceCosto(resultSet.getInt(strings[11]),
                                                    resultSet.getString(strings[12]),
                                                    resultSet.getString(strings[13]),
                                                    resultSet.getString(strings[14]));
            }

            // Chiudi il ResultSet e il PreparedStatement
            resultSet.close();
            preparedStatement.close();
        }
        catch (SQLException e) 
        {
            LOGGER.log(Level.ERROR,e.getMessage(),e); 
            throw e; // ri-lancia l'eccezione in modo che possa essere gestita all'esterno solo dopo che ho chiuso la connessione
        }
        finally // un blocco finally è sempre eseguibile, qualunque cosa succeda
        {
            try 
            {
                if (connection != null) 
                    connection.close(); 
            }
            catch (SQLException e) 
            {
                LOGGER.error(e); // registro l'eccezione nel file di log
            }
        }
        
        return voceCosto;
     } 

    public void delete(Integer vcId, String vcLanguage) throws SQLException
    {
        // Dichiara la connessione all'esterno del blocco try-catch-finally in modo da poterla utilizzare in tutto il metodo
        Connection connection = null; 
        
        try
        {
            vcLanguage = vcLanguage.toUpperCase();
            
            String sql = strings[3];
            connection = getConnection(); // recupero la connessione al database

            PreparedStatement preparedStatement = connection.prepareStatement(sql); // la query preparata
            preparedStatement.setInt(1, vcId);
            preparedStatement.setString(2, vcLanguage);
            preparedStatement.executeUpdate();
            preparedStatement.close();
        }
        catch (SQLException e) 
        {
            LOGGER.log(Level.ERROR,e.getMessage(),e); 
            throw e; // ri-lancia l'eccezione in modo che possa essere gestita all'esterno solo dopo che ho chiuso la connessione
        }
        finally // un blocco finally è sempre eseguibile, qualunque cosa succeda
        {
            try 
            {
                if (connection != null) 
                    connection.close(); 
            }
            catch (SQLException e) 
            {
                LOGGER.error(e); // registro l'eccezione nel file di log
            }
        }
     }

   public void update(VoceCosto vc) throws SQLException
    {
        // Dichiara la connessione all'esterno del blocco try-catch-finally in modo da poterla utilizzare in tutto il metodo
        Connection connection = null; 
        
        try
        {
            String sql = strings[2]; 
            connection = getConnection(); // recupero la connessione al database

            PreparedStatement preparedStatement = connection.prepareStatement(sql); // la query preparata

            preparedStatement.setString(1, vc.getVcDescrBreve());
            preparedStatement.setString(2, vc.getVcDescrLunga());
            preparedStatement.setInt(3, vc.getVcId());
            preparedStatement.setString(4, vc.getVcLanguage().toUpperCase());
            preparedStatement.executeUpdate();
            preparedStatement.close();
        }
        catch (SQLException e) 
        {
            LOGGER.log(Level.ERROR,e.getMessage(),e); 
            throw e; // ri-lancia l'eccezione in modo che possa essere gestita all'esterno solo dopo che ho chiuso la connessione
        }
        finally // un blocco finally è sempre eseguibile, qualunque cosa succeda
        {
            try 
            {
                if (connection != null) 
                    connection.close(); 
            }
            catch (SQLException e) 
            {
                LOGGER.error(e); // registro l'eccezione nel file di log
            }
        }
     }

    public void insert(VoceCosto vc) throws SQLException 
    {
        // Dichiara la connessione all'esterno del blocco try-catch-finally in modo da poterla utilizzare in tutto il metodo
        Connection connection = null;

        try 
        {
            String sql=strings[1]; 
            connection = getConnection(); // Ottieni la connessione al database

            PreparedStatement preparedStatement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS); // la query preparata

            preparedStatement.setString(1, vc.getVcLanguage().toUpperCase());
            preparedStatement.setString(2, vc.getVcDescrBreve());
            preparedStatement.setString(3, vc.getVcDescrLunga());
            preparedStatement.executeUpdate();

            // Ottieni l'ID generato
            ResultSet generatedKeys = preparedStatement.getGeneratedKeys();
            if (generatedKeys.next()) 
            {
                /* rappresenta la posizione di una chiave primaria generata automaticamente nel risultato di un'operazione di inserimento. 
                Questo numero di colonna indica il punto da cui iniziare a estrarre i dati della chiave primaria dal set di risultati. 
                In altre parole, se hai eseguito un'operazione di inserimento che ha generato una chiave primaria, il numero di colonna 1 
                ti dirigerà verso la prima colonna dei risultati, che conterrà l'ID generato automaticamente. */
                vc.setVcId(generatedKeys.getInt(1));
            } 

            // Chiudi il ResultSet e il PreparedStatement
            generatedKeys.close();
            preparedStatement.close();
        } 
        catch (SQLException e) 
        {
            LOGGER.log(Level.ERROR,e.getMessage(),e); 
            throw e; // ri-lancia l'eccezione in modo che possa essere gestita all'esterno solo dopo che ho chiuso la connessione
        } 
        finally // un blocco finally è sempre eseguibile, qualunque cosa succeda
        {
            try 
            {
                if (connection != null) 
                    connection.close();
            } 
            catch (SQLException e) 
            {
                LOGGER.error(e); // registro l'eccezione nel file di log
            }
        }
    }
}

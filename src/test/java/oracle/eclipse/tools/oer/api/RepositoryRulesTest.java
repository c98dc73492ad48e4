/*
 * Checks the repository rules that the jobs rely on. These are query validation and
 * registration-status terms, what happens when a connection is lost or cannot be made, artifact
 * downloads with overwrite off, and usage candidates sent to the server in chunks. Every test
 * reaches the repository through the connection configuration currently held by OERPreferences,
 * which oer() reads at each call. Tests that replace or break that connection reconnect as admin
 * in a finally block, so the tests that follow start connected.
 */
package oracle.eclipse.tools.oer.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.oracle.artifact.ArtifactAlgorithm;
import com.renrevik.registry.eclipse.monitoring.builder.AbstractBuildJob;
import com.renrevik.registry.openapi.entity.Asset;
import com.renrevik.registry.openapi.entity.SFIDCandidate;
import com.renrevik.registry.openapi.query.AssetCriteria;
import com.renrevik.registry.openapi.query.SearchTerm;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import oracle.eclipse.tools.oer.AssetWrapper;
import oracle.eclipse.tools.oer.ReportItem;
import oracle.eclipse.tools.oer.StatusReport;
import oracle.eclipse.tools.oer.api.Connection.ConnectionStatus;
import oracle.eclipse.tools.oer.api.OER.Key;
import oracle.eclipse.tools.oer.api.OER.Operator;
import oracle.eclipse.tools.oer.api.OER.QueryHelper;
import oracle.eclipse.tools.oer.download.ArtifactRetriever;
import oracle.eclipse.tools.oer.download.RepositoryArtifact;
import oracle.eclipse.tools.oer.preferences.OERPreferences;
import oracle.eclipse.tools.oer.ui.OERUtil;
import oracle.eclipse.tools.oer.ui.tests.Bot;
import oracle.eclipse.tools.oer.ui.tests.UsageDetectionTest;

import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/** The rules under the jobs: query terms, lost and failed connections, downloads and chunked usage registration. */
public class RepositoryRulesTest
{
    /**
     * Builds a configuration from the three values only; the tests hand it to
     * updateConnectionConfiguration or compare it with the current one.
     */
    static ConnectionConfiguration config(String url, String user, String password)
    {
        ConnectionConfiguration cc = new ConnectionConfiguration();
        cc.setUrl(url);
        cc.setUser(user);
        cc.setPassword(password);
        return cc;
    }

    /**
     * Looked up anew on every call, so after a test swaps or loses the connection it reaches
     * whatever configuration is current at that moment.
     */
    static OER oer()
    {
        return OERPreferences.get().getConnectionConfiguration().getConnection().getOERInterface();
    }

    /**
     * Runs the terms as one query through the current connection; the second criteria is passed
     * empty.
     */
    static List<AssetWrapper> query(SearchTerm... terms) throws RepositoryException
    {
        AssetCriteria criteria = new AssetCriteria();
        criteria.setSearchTerms(terms);
        return oer().assetQueryWrapper(criteria, new AssetCriteria());
    }

    /**
     * Asset names, so membership can be checked with containsAll while the repository may hold
     * further assets.
     */
    static List<String> names(List<? extends Asset> assets)
    {
        return assets.stream().map(Asset::getName).collect(Collectors.toList());
    }

    @Test
    public void criteriaAreValidatedAndRegistrationTermsSelectOnTheServer() throws Exception
    {
        for (Operator op : Operator.values())
        {
            assertEquals(op.displayName, op.toString()); // the filter table finds the operator by it
        }
        // Each of the first three terms breaks one rule: "is like" with Asset Type, a blank Name
        // value, and a field the repository does not know. The fourth, LIKE on Name with "Pay%",
        // is valid, so exactly three errors are expected, in term order.
        AssetCriteria criteria = new AssetCriteria();
        criteria.setSearchTerms(new SearchTerm[] { QueryHelper.createSearchTerm(Key.ASSET_TYPE, Operator.LIKE, "101"),
                QueryHelper.createSearchTerm(Key.NAME, Operator.EQ, " "), new SearchTerm("colour", "EQ", "red", 0),
                QueryHelper.createSearchTerm(Key.NAME, Operator.LIKE, "Pay%") });
        List<String> errors = QueryHelper.validateCriteria(criteria).getItemsOfType(ReportItem.ItemType.ERROR).stream()
            .map(ReportItem::getMessage).collect(Collectors.toList());
        assertEquals(List.of("The operator \"is like\" can't be used with the field Asset Type.", "The field Name needs a value.",
            "The query field colour is not known to the repository."), errors);

        Bot.connect("admin");
        List<AssetWrapper> registered = query(QueryHelper.createSearchTerm(Key.REGISTRATION_STATUS, Operator.EQ,
            OER.RegistrationStatus.REGISTERED.internalValue));
        List<AssetWrapper> unregistered = query(QueryHelper.createSearchTerm(Key.REGISTRATION_STATUS, Operator.NEQ,
            OER.RegistrationStatus.UNREGISTERED.internalValue));
        // Checks both the filtering, through every result's status, and that known assets are
        // among the results.
        assertTrue(registered.stream().allMatch(a -> a.getRegistrationStatusBaseName().equals("Registered")));
        assertTrue(names(registered).containsAll(List.of("Logging Library", "Payment Gateway", "Currency Rates Feed")));
        assertTrue(unregistered.stream().noneMatch(a -> a.getRegistrationStatusBaseName().equals("Registered")));
        assertTrue(names(unregistered).containsAll(List.of("Ledger Adapter", "Message Queue Client")));
    }

    @Test
    public void aLostConnectionIsClosedWithAWarning() throws Exception
    {
        int port;
        // Port 0 lets the operating system pick a free port; the socket is closed at once so the
        // stub server can bind that port.
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        // The stub repository runs as its own process so it can be killed mid-test; merging its
        // error stream lets the readLine below see whatever it prints first.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
            "stubserver.RepositoryServer", "--port", "" + port, "--data", "stubs/data").redirectErrorStream(true).start();
        try
        {
            // Blocks until the server has printed a line, so the connection is not tried before it
            // is listening.
            new BufferedReader(new InputStreamReader(server.getInputStream())).readLine(); // "... listening on ..."
            ConnectionConfiguration cc = config("http://localhost:" + port + "/oer", "admin", "admin");
            Bot.run(() -> { // the views are told at once, while the server still answers
                try
                {
                    OERPreferences.get().updateConnectionConfiguration(cc);
                }
                catch (RepositoryException e)
                {
                    throw new RuntimeException(e);
                }
            });
            assertEquals(ConnectionStatus.Connected, cc.getConnectionStatus());
            // waitFor makes sure the process is gone before the next request, which must then fail
            // rather than be answered.
            server.destroy();
            server.waitFor();
            RepositoryException e = assertThrows(RepositoryException.class, () -> oer().getUserProjects());
            assertEquals(RepositoryException.CONNECTION_LOST, e.getOerErrorCode());
            // The number of dialogs so far, so the dialog opened below is the one found at this
            // index.
            int seen = Bot.dialogs.size();
            // Registered before the call, so the watcher closes the Connection Lost dialog instead
            // of leaving it open.
            Bot.expectDialog(Shell::close);
            OERUtil.checkForConnectionLostDialog(e);
            assertEquals(ConnectionStatus.NotConnected, OERPreferences.get().getConnectionConfiguration().getConnectionStatus());
            // Bot.describe joins the title and the label texts with " | ", so the title comes
            // first, followed by the message.
            assertTrue(Bot.dialogs.get(seen), Bot.dialogs.get(seen).startsWith("Connection Lost | " + OERUtil.getConnectionLostMessage()));
        }
        finally
        {
            // Runs again in case an assertion failed while the server was still up; reconnecting
            // restores the shared connection for later tests.
            server.destroy();
            Bot.connect("admin");
        }
    }

    @Test
    public void aWrongPasswordOrAnUnreachableServerLeavesItNotConnected() throws Exception
    {
        ConnectionConfiguration wrong = config(Bot.URL, "admin", "nimda");
        // A rejected password is reported by message, and the configuration it was tried with
        // stays not connected.
        RepositoryException e = assertThrows(RepositoryException.class, () -> OERPreferences.get().updateConnectionConfiguration(wrong));
        assertEquals("Wrong user name or password", e.getMessage());
        assertEquals(ConnectionStatus.NotConnected, wrong.getConnectionStatus());
        // An address where no repository answers; an unreachable server is reported with the same
        // CONNECTION_LOST code as a lost connection.
        ConnectionConfiguration nowhere = config("http://localhost:1/oer", "admin", "admin");
        e = assertThrows(RepositoryException.class, () -> OERPreferences.get().updateConnectionConfiguration(nowhere));
        assertTrue(e.getMessage(), e.getMessage().startsWith("The repository at http://localhost:1/oer could not be reached"));
        assertEquals(RepositoryException.CONNECTION_LOST, e.getOerErrorCode());
        assertEquals(ConnectionStatus.NotConnected, nowhere.getConnectionStatus());
        // A failed update does not become the current configuration.
        assertFalse(OERPreferences.get().getConnectionConfiguration() == nowhere);
    }

    @Test
    public void downloadKeepsAnExistingFileAndReportsRemoteArtifacts() throws Exception
    {
        Bot.connect("admin");
        Asset asset = query(QueryHelper.createSearchTerm(Key.NAME, Operator.EQ, "Payment Gateway")).get(0);
        Path dir = Files.createTempDirectory("oer-download");
        // With overwrite off this file must keep its contents, while the other selected artifacts
        // are still written.
        Files.writeString(dir.resolve("release-notes.txt"), "mine");
        ArtifactRetriever retriever = ArtifactRetriever.Factory.create(asset, oer());
        for (RepositoryArtifact artifact : retriever.getArtifacts())
        {
            artifact.setSelected(true);
        }
        retriever.setDownloadPath(dir.toString());
        retriever.setOverwrite(false);
        StatusReport report = retriever.download();
        assertEquals("mine", Files.readString(dir.resolve("release-notes.txt")));
        assertTrue(Files.exists(dir.resolve("payment-gateway-api.txt")));
        assertEquals(1, report.getItemsOfType(ReportItem.ItemType.WARNING).size());
        assertEquals(2, report.getItemsOfType(ReportItem.ItemType.DOWNLOAD).size());
        // The remote artifact has no file to write and is reported with its URL instead.
        List<ReportItem> remote = report.getItemsOfType(ReportItem.ItemType.REMOTE);
        assertEquals(1, remote.size());
        assertTrue(remote.get(0).getMessage().contains("https://downloads.example.com/payment-gateway/1.4/installer.zip"));
        assertFalse(report.hasErrors());
    }

    @Test
    public void usageCandidatesReachTheServerInChunksOfTwenty() throws Exception
    {
        Bot.connect("admin");
        List<Integer> sent = new CopyOnWriteArrayList<Integer>();
        // Forwards everything to a real connection except the registration call, whose chunk sizes
        // it records.
        Connection counting = new Connection(config(Bot.URL, "admin", "admin"))
        {
            // The explicit super call reaches the real interface; the override below would return
            // _counting, which is still unset while this initializer runs.
            final OER _real = super.getOERInterface();

            final OER _counting = new OER(null)
            {
                @Override
                public void sfidRegisterExtractionBySFIDCandidatesLite(long projectId, SFIDCandidate[] candidates) throws RepositoryException
                {
                    sent.add(candidates.length);
                    _real.sfidRegisterExtractionBySFIDCandidatesLite(projectId, candidates);
                }
            };

            @Override
            public OER getOERInterface()
            {
                return _counting;
            }
        };
        // Always hands out the counting connection, so the job's calls go through it once this is
        // the default configuration.
        ConnectionConfiguration cc = new ConnectionConfiguration()
        {
            @Override
            public Connection getConnection()
            {
                return counting;
            }
        };
        Path jar = Files.createTempFile("held", ".jar");
        // Fetches a file the repository serves for asset 1003, so its fingerprint is one the
        // server can match.
        Files.write(jar, new URL(Bot.URL + "/files/1003/5005").openStream().readAllBytes());
        List<SFIDCandidate> candidates = new ArrayList<SFIDCandidate>();
        // Builds 45 candidates: indexes 0 to 43 carry made-up SFIDs, and index 44 carries the
        // jar's fingerprint. In chunks of twenty, 45 splits as 20 + 20 + 5, which puts the
        // matching candidate in the last chunk.
        for (int i = 0; i < 45; i++)
        {
            candidates.add(new SFIDCandidate());
            candidates.get(i).setSFID(i < 44 ? "unknown-" + i : ArtifactAlgorithm.DEFAULT.newFingerprinter().getFingerprint(jar.toFile()));
        }
        // Taken before the run, so the check below counts one new use rather than relying on an
        // absolute number.
        long before = UsageDetectionTest.uses(11, 1003);
        OERPreferences.get().setDefaultConnectionConfiguration(cc);
        try
        {
            // perform is called directly on the test thread, not scheduled, and a
            // RepositoryException becomes an AssertionError so it fails the test.
            new AbstractBuildJob()
            {
                @Override
                public void perform()
                {
                    try
                    {
                        assertTrue(isConnected());
                        sfidRegisterExtractionBySFIDCandidatesByChunks(11, candidates);
                    }
                    catch (RepositoryException e)
                    {
                        throw new AssertionError(e);
                    }
                }
            }.perform();
        }
        finally
        {
            // Closes the counting connection and reconnects as admin before the assertions, so a
            // failure here still leaves later tests connected.
            counting.close();
            Bot.connect("admin");
        }
        assertEquals(List.of(20, 20, 5), sent);
        assertEquals(before + 1, UsageDetectionTest.uses(11, 1003)); // the last chunk's held jar
    }
}

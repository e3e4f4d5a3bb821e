/*
 * Draws the header block at the top of a lazy list: a title row with an About button at its end,
 * then a developer line and a subtitle in muted colors. The caller passes in the showAbout state,
 * and the invoke operator, an extension on LazyItemScope, is called inside an item block. Tapping
 * About only writes to that shared state, so the caller decides what to show.
 */
package com.ixremex.barcodescanner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class AboutHeaderItem(
    private val showAbout: MutableState<Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight(1f) modifier gives the title all the width the button leaves over, which
            // pushes the About button to the row's right edge; a long title wraps instead of
            // squeezing the button.
            Text(
                text = stringResource(R.string.screen_title),
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineLarge
            )
            // This only sets the flag to true. Nothing in this class clears it, so whoever reads
            // showAbout must reset it.
            TextButton(onClick = { showAbout.value = true }) {
                Text(text = stringResource(R.string.about_label))
            }
        }

        Text(
            text = stringResource(R.string.software_developer),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )

        Text(
            text = stringResource(R.string.screen_subtitle),
            modifier = Modifier.padding(top = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
